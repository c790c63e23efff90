// Part of the local REST stand-in server: the app's direct calls to the card processor's
// customer API. No customers or bank accounts exist on this machine.
package localapi;

final class StripeCalls {

    private StripeCalls() {
    }

    static RestServer.Answer handle(RestServer.Req req) {
        String[] parts = req.path.split("/");
        int i = 0;
        while (i < parts.length && !"customers".equals(parts[i])) {
            i++;
        }
        String customer = i + 1 < parts.length ? parts[i + 1] : "";
        String json = "application/json; charset=utf-8";
        if ("DELETE".equals(req.method)) {
            return RestServer.Answer.raw(404, json,
                    "{\"deleted\":false,\"error\":{\"type\":\"invalid_request_error\",\"message\":\"No such source\"}}");
        }
        if (i + 2 < parts.length) {
            // customers/{id}/sources: the customer has no bank accounts.
            return RestServer.Answer.raw(200, json,
                    "{\"object\":\"list\",\"data\":[],\"has_more\":false}");
        }
        // The customer is not known here: answered as a deleted customer.
        return RestServer.Answer.raw(200, json,
                "{\"id\":\"" + customer.replace("\"", "") + "\",\"object\":\"customer\",\"deleted\":true}");
    }
}
