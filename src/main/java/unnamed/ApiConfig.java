/*
 * Holds the one shared token string, empty until something assigns it.
 */
package unnamed;

/**
 * Token of the signed-in user, taken from the login data; HttpClient sends it with every request.
 */
public class ApiConfig {
    public static String token = "";
}
