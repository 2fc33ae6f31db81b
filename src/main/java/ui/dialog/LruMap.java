package ui.dialog;

import java.util.LinkedHashMap;
import java.util.Map;

// Access-ordered map that drops its eldest entry once the size exceeds the builder's limit.
public final class LruMap extends LinkedHashMap {
	public final DialogBuilder builder;
	
	public LruMap(DialogBuilder builder, int initialCacheSize) {
		// The true flag orders entries by access, so a get also moves an entry to the youngest end
		// and eviction drops the least recently used one.
		super(initialCacheSize, 0.75f, true);
		this.builder = builder;
	}
	
	@Override
	public final boolean removeEldestEntry(Map.Entry eldest) {
		// The limit is the builder's int field. With 3, the fourth distinct key evicts one entry
		// and leaves 3. With 0 or less, every put empties the map.
		return size() > builder.themeResId;
	}
}
