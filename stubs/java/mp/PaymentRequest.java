package mp;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Fortumo's PaymentRequest (the Fortumo SDK is not served): a carrier-billing
 * payment to ask for. Its intent starts the stand-in MpActivity, which answers not billed.
 */
public class PaymentRequest {
    static final String EXTRA_SERVICE_ID = "mp.service_id";
    static final String EXTRA_SERVICE_SECRET = "mp.service_secret";
    static final String EXTRA_DISPLAY_STRING = "mp.display_string";
    static final String EXTRA_PRICE_CURRENCY = "mp.price_currency";
    static final String EXTRA_PRODUCT_NAME = "mp.product_name";
    static final String EXTRA_PRODUCT_TYPE = "mp.product_type";
    static final String EXTRA_ICON = "mp.icon";

    private final PaymentRequestBuilder builder;

    private PaymentRequest(PaymentRequestBuilder builder) {
        this.builder = builder;
    }

    public Intent toIntent(Context context) {
        return new Intent(context, MpActivity.class)
                .putExtra(EXTRA_SERVICE_ID, builder.serviceId)
                .putExtra(EXTRA_SERVICE_SECRET, builder.serviceSecret)
                .putExtra(EXTRA_DISPLAY_STRING, builder.displayString)
                .putExtra(EXTRA_PRICE_CURRENCY, builder.priceCurrency)
                .putExtra(EXTRA_PRODUCT_NAME, builder.productName)
                .putExtra(EXTRA_PRODUCT_TYPE, builder.type)
                .putExtra(EXTRA_ICON, builder.icon);
    }

    public static class PaymentRequestBuilder {
        private String serviceId;
        private String serviceSecret;
        private String displayString;
        private String priceCurrency;
        private String productName;
        private int type;
        private int icon;

        public PaymentRequestBuilder setService(String serviceId, String serviceSecret) {
            this.serviceId = serviceId;
            this.serviceSecret = serviceSecret;
            return this;
        }

        public PaymentRequestBuilder setDisplayString(String displayString) {
            this.displayString = displayString;
            return this;
        }

        public PaymentRequestBuilder setPriceCurrency(String priceCurrency) {
            this.priceCurrency = priceCurrency;
            return this;
        }

        public PaymentRequestBuilder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public PaymentRequestBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public PaymentRequestBuilder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public PaymentRequest build() {
            return new PaymentRequest(this);
        }
    }
}
