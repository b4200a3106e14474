/*
 * Defines a CustomEvent subclass whose getEventName returns the fixed name addToCart.
 */
package app.ble.scan;

import java.math.BigDecimal;

public class AddToCartEvent extends CustomEvent<AddToCartEvent> {
    static final BigDecimal MICROS_PER_UNIT = BigDecimal.valueOf(1000000L);

    @Override
    String getEventName() {
        return "addToCart";
    }
}
