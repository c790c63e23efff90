// Small replacement for shiva.joshi.common's OnItemClickListener: the app only declares a field of this type and calls none of its members.
package shiva.joshi.common.listeners;

public interface OnItemClickListener {
}
