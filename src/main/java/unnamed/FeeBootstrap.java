/*
 * Empty class: no fields, and a constructor that does nothing.
 */
package unnamed;

/**
 * Created once when ElvarenFee loads.
 */
public final class FeeBootstrap {
	public FeeBootstrap() {
	}
}
