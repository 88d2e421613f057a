package unnamed;

/**
 * Receives the current value each time it changes.
 */
public interface FloatValueListener {
    /**
     * 数值改变回调
     * @param value 当前值
     */
    void onValueChanged(float value);
}
