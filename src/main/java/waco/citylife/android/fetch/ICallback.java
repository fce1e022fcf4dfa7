/*
 * Generic callback that delivers an action ID together with typed result data.
 */
package waco.citylife.android.fetch;

public interface ICallback<E> {
	public void callback(int actionID, E data);
}
