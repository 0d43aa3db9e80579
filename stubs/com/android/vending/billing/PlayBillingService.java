package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Google Play Store's billing service, which the billing library binds on a phone with the intent
 * com.android.vending.billing.InAppBillingService.BIND (AndroidHost registers it for that intent). It answers the
 * library's calls of the IInAppBillingService interface over its Binder: the SKUs that a run gives it ({@link #sell}),
 * buy intents that open its purchase screen ({@link PurchaseActivity}), the purchases made through it, kept until they
 * are consumed, and acknowledging and consuming them. A purchase ends unpaid (the screen answers USER_CANCELED) unless
 * a test's own call sets {@link #paid}.
 */
public class PlayBillingService extends Service {
    static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    /** Whether the purchase screen takes the payment; only a test's own call sets it. */
    public static boolean paid;
    /** The SKUs on sale (their details as the library reads them) and the purchases not consumed, by token. */
    static final Map<String, JSONObject> skus = new ConcurrentHashMap<>();
    public static final Map<String, JSONObject> purchases = new ConcurrentHashMap<>();

    public static void sell(String sku, String title, long priceMicros, String currency) throws JSONException {
        NumberFormat price = NumberFormat.getCurrencyInstance(Locale.US);
        price.setCurrency(Currency.getInstance(currency));
        skus.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title).put("description", title)
                .put("price", price.format(priceMicros / 1e6)).put("price_amount_micros", priceMicros)
                .put("price_currency_code", currency));
    }

    /** The player redeems a promotion code for the SKU in the Play Store: a purchase without an order id. */
    public static JSONObject redeemPromotionCode(String packageName, String sku) throws JSONException {
        return purchase(packageName, sku, null);
    }

    static JSONObject purchase(String packageName, String sku, String orderId) throws JSONException {
        String token = UUID.randomUUID().toString();
        JSONObject purchase = new JSONObject().put("orderId", orderId).put("packageName", packageName).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", token)
                .put("acknowledged", false);
        purchases.put(token, purchase);
        return purchase;
    }

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
            if (code < 1 || code > 1000) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            data.readInt(); // the API version
            String packageName = data.readString();
            reply.writeNoException();
            if (code == 1 || code == 10) { // isBillingSupported: for every version and type
                reply.writeInt(OK);
                return true;
            }
            Bundle answer = new Bundle();
            try {
                answer.putInt("RESPONSE_CODE", answer(code, packageName, data, answer));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            reply.writeInt(1);
            answer.writeToParcel(reply, 0);
            return true;
        }
    };

    /** Answers one call of the interface by its transaction code; the answer's RESPONSE_CODE is returned. */
    int answer(int code, String packageName, Parcel data, Bundle answer) throws JSONException {
        switch (code) {
            case 901: { // getSkuDetails(type, {ITEM_ID_LIST}, extras)
                data.readString();
                ArrayList<String> details = new ArrayList<>();
                for (String sku : readBundle(data).getStringArrayList("ITEM_ID_LIST")) {
                    if (skus.containsKey(sku)) {
                        details.add(skus.get(sku).toString());
                    }
                }
                answer.putStringArrayList("DETAILS_LIST", details);
                return OK;
            }
            case 8: { // getBuyIntentExtraParams(sku, type, developerPayload, extras)
                String sku = data.readString();
                if (!skus.containsKey(sku)) {
                    return ITEM_UNAVAILABLE;
                } else if (purchases.values().stream().anyMatch(purchase -> sku.equals(purchase.optString("productId")))) {
                    return ITEM_ALREADY_OWNED;
                }
                Intent screen = new Intent(this, PurchaseActivity.class).putExtra("sku", sku).putExtra("packageName", packageName);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(this, 0, screen,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return OK;
            }
            case 11: { // getPurchases(type, continuationToken, extras)
                ArrayList<String> items = new ArrayList<>(), list = new ArrayList<>(), signatures = new ArrayList<>();
                for (JSONObject purchase : purchases.values()) {
                    if (packageName.equals(purchase.optString("packageName"))) {
                        items.add(purchase.getString("productId"));
                        list.add(purchase.toString());
                        signatures.add("");
                    }
                }
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", list);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return OK;
            }
            case 902: { // acknowledgePurchase(token, extras)
                JSONObject purchase = purchases.get(data.readString());
                if (purchase == null) {
                    return ITEM_NOT_OWNED;
                }
                purchase.put("acknowledged", true);
                return OK;
            }
            case 12: // consumePurchaseExtraParams(token, extras)
                return purchases.remove(data.readString()) == null ? ITEM_NOT_OWNED : OK;
            default:
                throw new UnsupportedOperationException("IInAppBillingService call " + code + " is not in this stand-in");
        }
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() == 0 ? new Bundle() : Bundle.CREATOR.createFromParcel(data);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The Play Store's purchase screen: the player pays for the SKU, or, unless {@link #paid} is set, leaves unpaid.
     */
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent result = new Intent();
            if (!paid) {
                result.putExtra("RESPONSE_CODE", USER_CANCELED).putExtra("DEBUG_MESSAGE", "The purchase was not paid.");
                setResult(RESULT_CANCELED, result);
            } else {
                try {
                    JSONObject purchase = purchase(getIntent().getStringExtra("packageName"), getIntent().getStringExtra("sku"),
                            "GPA." + UUID.randomUUID().toString().substring(0, 18));
                    ArrayList<String> list = new ArrayList<>();
                    list.add(purchase.toString());
                    ArrayList<String> signatures = new ArrayList<>();
                    signatures.add("");
                    result.putExtra("RESPONSE_CODE", OK).putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", list)
                            .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", signatures);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                setResult(RESULT_OK, result);
            }
            finish();
        }
    }
}
