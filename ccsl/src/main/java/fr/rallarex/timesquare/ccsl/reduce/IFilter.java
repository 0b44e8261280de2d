/*
 * Maps a value of type T to a filtered value of the same type.
 */
package fr.rallarex.timesquare.ccsl.reduce;

public interface IFilter<T> {
	public T filter(T t);
}
