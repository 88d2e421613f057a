/*
 * Stores indexed float values in nested maps, keyed by object and then by property name, and
 * returns NaN for anything never stored.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;

public class FloatPropertyStore {

    public HashMap<Object, HashMap<String, float[]>> store = new HashMap<>();

    public float getFloat(Object object, String propertyName, int index) {
        if (!store.containsKey(object)) {
            return Float.NaN;
        }
        HashMap<String, float[]> hashMap = store.get(object);
        if (!hashMap.containsKey(propertyName)) {
            return Float.NaN;
        }
        float[] floats = hashMap.get(propertyName);
        // An index past the end of the array reads as NaN, but an unset slot below the highest
        // written index reads as 0: after setFloat at index 3 alone, index 1 gives 0.0.
        if (floats.length > index) {
            return floats[index];
        }
        return Float.NaN;
    }


    public void setFloat(Object object, String propertyName, int index, float value) {
        if (!store.containsKey(object)) {
            HashMap<String, float[]> hashMap = new HashMap<>();
            float[] floats = new float[index + 1];
            floats[index] = value;
            hashMap.put(propertyName, floats);
            store.put(object, hashMap);
            return;
        }
        HashMap<String, float[]> hashMap = store.get(object);
        if (!hashMap.containsKey(propertyName)) {
            float[] floats = new float[index + 1];
            floats[index] = value;
            hashMap.put(propertyName, floats);
            store.put(object, hashMap);
            return;
        }
        float[] floats = hashMap.get(propertyName);
        if (floats.length <= index) {
            // Growing the array replaces it, which is why it is put back into the map afterwards.
            // A negative index throws ArrayIndexOutOfBoundsException.
            floats = Arrays.copyOf(floats, index + 1);
        }
        floats[index] = value;
        hashMap.put(propertyName, floats);
    }

}
