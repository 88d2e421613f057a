/*
 * Supplies a no-op collectNames and mode defaulting to Collector.DEFAULT_MODE.
 */
package unnamed;

import java.util.HashSet;

public abstract class CollectorBase extends Collector {

	@Override
	public void collectNames(HashSet<String> names) {
	}

	public int mode = Collector.DEFAULT_MODE;
}
