// Part of the local REST stand-in server: payment endpoints. No payment provider is reachable
// here, so nothing is ever charged, subscribed or refunded: every charge is answered declined.
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class Billing {

    private Billing() {
    }

    static RestServer.Answer handle(RestServer.Req req) {
        switch (req.endpoint) {
            case "pay_invoice":
                return RestServer.Answer.refused("Your card was declined. The invoice remains unpaid.");
            case "stripe_ACH_pay_invoice":
                return RestServer.Answer.refused("The bank payment was declined. The invoice remains unpaid.");
            case "pay_invoice_using_bluepay":
                return RestServer.Answer.refused("The transaction has been declined. The invoice remains unpaid.");
            case "center_subscribe_request":
                return RestServer.Answer.refused("The subscription payment was declined. Your plan has not changed.");
            case "online_payment_refund":
                return RestServer.Answer.refused("No online payment was found to refund.");
            case "create_or_update_source_card":
                return RestServer.Answer.refused("The card was declined and has not been saved.");
            case "fetch_parent_card_details": {
                // No card can be saved here, so the customer has none.
                JsonObject sources = new JsonObject();
                sources.addProperty("object", "list");
                sources.add("data", new JsonArray());
                JsonObject data = new JsonObject();
                data.addProperty("object", "customer");
                data.add("sources", sources);
                return RestServer.Answer.ok("No saved cards.", data);
            }
            default:
                return RestServer.Answer.refused("Payment declined.");
        }
    }

    /** Card/ACH gateway post (k=v&... answer as the BluePay parser reads it): always declined. */
    static RestServer.Answer gateway(RestServer.Req req) {
        String mode = req.str("PAYMENT_TYPE").isEmpty() ? req.str("payment_type") : req.str("PAYMENT_TYPE");
        String text = "TRANS_ID=" + RestServer.newId()
                + "&STATUS=0"
                + "&AVS=_&CVV2=_&AUTH_CODE="
                + "&MESSAGE=DECLINED"
                + "&REBID="
                + "&PAYMENT_TYPE=" + (mode.isEmpty() ? "CREDIT" : mode)
                + "&TRANS_TYPE=SALE";
        return new RestServer.Answer(200, "application/x-www-form-urlencoded",
                text.getBytes(StandardCharsets.UTF_8));
    }
}
