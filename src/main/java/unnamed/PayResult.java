/*
 * Plain field holder; money defaults to 0 until set.
 */
package unnamed;

/**
 * What a payment answered: the user, the order and the money paid.
 */
public final class PayResult {
	public String userId;
	public String orderId;
	public int money;
}
