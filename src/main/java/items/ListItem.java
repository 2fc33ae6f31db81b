package items;

/**
 * An entry that DialogBuilder(int, ListItem[]) keeps.
 */
public class ListItem {
}
