// Stand-in for android-spinnerwheel's ArrayWheelAdapter (antistatic.spinnerwheel; no Maven coordinate exists).
package antistatic.spinnerwheel.adapters;

/** Items are the array's elements, shown by their toString(). */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    /**
     * Takes no Context, unlike the library's ArrayWheelAdapter(Context, T[]).
     */
    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        T item = items[index];
        return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
    }
}
