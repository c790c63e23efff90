// Part of the local REST stand-in server: the school-data operations (invoices, templates,
// payment activity, counters, wall post, plan sharing, QR code, PDF report), done on the
// in-memory Firestore stand-in through its public API so the app reads the results back.
package localapi;

import com.evvotec.childjournal.app.utilities.AesCbc;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;


final class SchoolData {

    static final String INVOICE = "invoice";
    static final String TEMPLATES = "saved_invoice_templates";
    static final String PAYMENT_ACTIVITY = "payment_activity";
    static final String CENTER_COUNTERS = "center_counters";
    static final String STUDENT_COUNTERS = "student_counters";
    static final String WALL_POSTS = "wall_posts";

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private SchoolData() {
    }

    static RestServer.Answer handle(RestServer.Req req) throws Exception {
        switch (req.endpoint) {
            case "submit_create_invoice":
                return createInvoices(req, false);
            case "sibling_create_invoice":
                return createInvoices(req, true);
            case "save_invoice":
                return saveTemplate(req, null);
            case "edit_saved_template":
                return saveTemplate(req, req.str("template_id"));
            case "edit_invoice_payment":
                return editInvoice(req);
            case "mark_invoice_complete":
                return markPaid(req);
            case "cancel_invoice_submit":
                return cancelInvoice(req);
            case "refund_manual_payment":
                return manualRefund(req);
            case "counter_updates":
                return counterUpdates(req);
            case "update_center_counter":
                return updateCenterCounter(req);
            case "create_wall_post":
                return wallPost(req);
            case "calendar_plan_sharing":
                return planSharing(req);
            case "generate_qr_code_post":
                return qrCode(req);
            case "generate_pdf":
                return report(req);
            case "deleteUserFromAuthentication":
                return deleteUser(req);
            default:
                return RestServer.Answer.refused("Unknown operation " + req.endpoint);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Invoices

    /** An invoice by document id or by its invoice_id field, or null. */
    static Map<String, Object> invoice(String id) {
        Map<String, Object> doc = Fs.doc(INVOICE, id);
        if (doc == null && id != null && !id.isEmpty()) {
            DocumentSnapshot s = Fs.first(INVOICE, "invoice_id", id);
            doc = s == null ? null : new HashMap<>(s.getData());
        }
        return doc;
    }

    private static RestServer.Answer createInvoices(RestServer.Req req, boolean sibling) {
        String code = req.str("daycare_code");
        if (code.isEmpty()) {
            return RestServer.Answer.refused("The daycare code is missing.");
        }
        DocumentSnapshot dayCare = Fs.first("dayCare", "daycare_code", code);
        if (dayCare == null) {
            return RestServer.Answer.refused("Daycare not found.");
        }
        List<String> amounts = req.list("amount");
        List<String> types = req.list("item_type");
        List<String> notes = req.list("notes");
        if (amounts.isEmpty()) {
            return RestServer.Answer.refused("Add at least one invoice item.");
        }
        String error = checkAmounts(amounts);
        if (error != null) {
            return RestServer.Answer.refused(error);
        }
        // Recipient -> indexes of the items billed to them.
        Map<String, List<Integer>> items = new LinkedHashMap<>();
        if (sibling) {
            List<String> owners = req.list("student_sibling");
            if (owners.size() != amounts.size()) {
                return RestServer.Answer.refused("Each invoice item needs its student.");
            }
            for (int i = 0; i < owners.size(); i++) {
                items.computeIfAbsent(owners.get(i), k -> new ArrayList<>()).add(i);
            }
        } else {
            for (String s : req.list("selected_student")) {
                List<Integer> all = new ArrayList<>();
                for (int i = 0; i < amounts.size(); i++) {
                    all.add(i);
                }
                items.put(s, all);
            }
        }
        items.remove("");
        if (items.isEmpty()) {
            return RestServer.Answer.refused("Select at least one student.");
        }
        List<String> missing = new ArrayList<>();
        for (String sid : items.keySet()) {
            if (Fs.doc("student", sid) == null) {
                missing.add(sid);
            }
        }
        if (!missing.isEmpty()) {
            return RestServer.Answer.refused("Student not found: " + String.join(", ", missing));
        }
        List<String> ids = new ArrayList<>();
        List<String> to = new ArrayList<>();
        for (Map.Entry<String, List<Integer>> e : items.entrySet()) {
            String sid = e.getKey();
            List<String> a = pick(amounts, e.getValue());
            List<String> t = pick(types, e.getValue());
            List<String> n = pick(notes, e.getValue());
            Map<String, Object> inv = new HashMap<>();
            String invoiceId = RestServer.newId();
            inv.put("invoice_id", invoiceId);
            inv.put("daycare_code", code);
            inv.put("daycare_id", daycareId(dayCare));
            inv.put("student_id", sid);
            inv.put("invoice_title", studentName(sid));
            inv.put("invoice_type", sibling ? "sibling" : "regular");
            inv.put("room_number", req.str("room_number").isEmpty() ? "All Rooms" : req.str("room_number"));
            inv.put("status", "Pending");
            inv.put("recurring_interval", "");
            inv.put("comments", "");
            inv.put("fees", 0.0);
            inv.put("application_fees", 0.0);
            inv.put("amount_paid", 0.0);
            putDates(inv, req);
            putItems(inv, a, t, n, Collections.singletonList(sid));
            long now = System.currentTimeMillis();
            inv.put("date_sent", format(now, "yyyy-MM-dd HH:mm:ss"));
            inv.put("date_sent_millis", now);
            inv.put("invoice_file", invoiceFile(inv, dayCare));
            Fs.set(INVOICE, invoiceId, inv);
            activity(inv, "Invoice Sent", "", (Double) inv.get("total_amount"), 0.0, null);
            ids.add(invoiceId);
            to.addAll(Senders.parentEmails(sid));
        }
        recompute(code);
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("invoice_ids", ids);
        extra.put("to", to);
        RestServer.record(req.endpoint, req.fields, extra);
        JsonObject data = new JsonObject();
        data.add("invoice_ids", new com.google.gson.Gson().toJsonTree(ids));
        return RestServer.Answer.ok("Invoice sent to " + ids.size() + " student(s).", data);
    }

    private static RestServer.Answer saveTemplate(RestServer.Req req, String templateId) {
        String code = req.str("daycare_code");
        if (code.isEmpty()) {
            return RestServer.Answer.refused("The daycare code is missing.");
        }
        Map<String, Object> tpl;
        if (templateId != null) {
            tpl = Fs.doc(TEMPLATES, templateId);
            if (tpl == null) {
                return RestServer.Answer.refused("Saved invoice not found.");
            }
        } else {
            templateId = RestServer.newId();
            tpl = new HashMap<>();
            tpl.put("templateid", templateId);
            tpl.put("invoice_id", templateId);
            tpl.put("status", "Saved");
        }
        List<String> amounts = req.list("amount");
        String error = checkAmounts(amounts);
        if (error != null) {
            return RestServer.Answer.refused(error);
        }
        tpl.put("daycare_code", code);
        DocumentSnapshot dayCare = Fs.first("dayCare", "daycare_code", code);
        if (dayCare != null) {
            tpl.put("daycare_id", daycareId(dayCare));
        }
        tpl.put("invoice_type", req.str("invoice_type").isEmpty() ? "regular" : req.str("invoice_type"));
        tpl.put("room_number", req.str("room_number"));
        List<String> students = req.list("selected_student");
        tpl.put("invoice_title", students.size() == 1 ? studentName(students.get(0))
                : "Saved invoice (" + students.size() + " students)");
        putDates(tpl, req);
        putItems(tpl, amounts, req.list("item_type"), req.list("notes"), students);
        long now = System.currentTimeMillis();
        tpl.put("date_sent", format(now, "yyyy-MM-dd HH:mm:ss"));
        tpl.put("date_sent_millis", now);
        Fs.set(TEMPLATES, templateId, tpl);
        JsonObject data = new JsonObject();
        data.addProperty("template_id", templateId);
        return RestServer.Answer.ok(req.endpoint.equals("save_invoice")
                ? "Invoice saved." : "Saved invoice updated.", data);
    }

    private static RestServer.Answer editInvoice(RestServer.Req req) {
        Map<String, Object> inv = invoice(req.str("invoice_id"));
        if (inv == null) {
            return RestServer.Answer.refused("Invoice not found.");
        }
        if (!"Pending".equals(inv.get("status"))) {
            return RestServer.Answer.refused("Only pending invoices can be edited.");
        }
        List<String> amounts = req.list("amount");
        if (amounts.isEmpty()) {
            return RestServer.Answer.refused("Add at least one invoice item.");
        }
        String error = checkAmounts(amounts);
        if (error != null) {
            return RestServer.Answer.refused(error);
        }
        String sid = String.valueOf(inv.get("student_id"));
        putDates(inv, req);
        putItems(inv, amounts, req.list("item_type"), req.list("notes"), Collections.singletonList(sid));
        DocumentSnapshot dayCare = Fs.first("dayCare", "daycare_code", inv.get("daycare_code"));
        inv.put("invoice_file", invoiceFile(inv, dayCare));
        Fs.set(INVOICE, String.valueOf(inv.get("invoice_id")), inv);
        activity(inv, "Invoice Updated", "", (Double) inv.get("total_amount"), 0.0, null);
        recompute(String.valueOf(inv.get("daycare_code")));
        return RestServer.Answer.ok("Invoice updated.");
    }

    private static RestServer.Answer markPaid(RestServer.Req req) {
        Map<String, Object> inv = invoice(req.str("invoice_id"));
        if (inv == null) {
            return RestServer.Answer.refused("Invoice not found.");
        }
        if (!"Pending".equals(inv.get("status"))) {
            return RestServer.Answer.refused("This invoice is " + inv.get("status") + ".");
        }
        double amount;
        try {
            amount = Double.parseDouble(req.str("amount").replace("$", "").replace(",", "").trim());
        } catch (NumberFormatException e) {
            return RestServer.Answer.refused("Enter a valid amount.");
        }
        if (amount <= 0) {
            return RestServer.Answer.refused("Enter a valid amount.");
        }
        String method = req.str("payment_type");
        if (method.isEmpty() || method.startsWith("Choose")) {
            return RestServer.Answer.refused("Choose a payment type.");
        }
        double total = number(inv.get("total_amount"));
        double paid = number(inv.get("amount_paid")) + amount;
        inv.put("amount_paid", paid);
        long now = System.currentTimeMillis();
        inv.put("date_last_paid", now);
        inv.put("payment_mode", method);
        inv.put("comments", req.str("description"));
        boolean full = paid + 0.005 >= total;
        if (full) {
            inv.put("status", "Paid");
        }
        Fs.set(INVOICE, String.valueOf(inv.get("invoice_id")), inv);
        Map<String, Object> extra = new HashMap<>();
        extra.put("paid_via", method);
        extra.put("comments", req.str("description"));
        activity(inv, "Invoice Paid", "Cash/Check", total, amount, extra);
        recompute(String.valueOf(inv.get("daycare_code")));
        return RestServer.Answer.ok(full ? "Invoice marked as paid."
                : "Payment recorded. " + money(total - paid) + " is still due.");
    }

    private static RestServer.Answer cancelInvoice(RestServer.Req req) {
        Map<String, Object> inv = invoice(req.str("invoice_id"));
        if (inv == null) {
            return RestServer.Answer.refused("Invoice not found.");
        }
        if (!"Pending".equals(inv.get("status"))) {
            return RestServer.Answer.refused("Only pending invoices can be canceled.");
        }
        inv.put("status", "Canceled");
        Fs.set(INVOICE, String.valueOf(inv.get("invoice_id")), inv);
        activity(inv, "Invoice Canceled", "", number(inv.get("total_amount")), 0.0, null);
        recompute(String.valueOf(inv.get("daycare_code")));
        return RestServer.Answer.ok("Invoice canceled.");
    }

    private static RestServer.Answer manualRefund(RestServer.Req req) {
        String id = req.str("invoice_id");
        Map<String, Object> inv = invoice(id);
        if (inv == null) {
            // The app may send a payment activity id here.
            Map<String, Object> act = Fs.doc(PAYMENT_ACTIVITY, id);
            if (act != null) {
                inv = invoice(String.valueOf(act.get("invoice_id")));
            }
        }
        if (inv == null) {
            return RestServer.Answer.refused("Invoice not found.");
        }
        String method = req.str("refund_method");
        if (method.isEmpty() || method.startsWith("Choose")) {
            return RestServer.Answer.refused("Choose a refund method.");
        }
        double paid = number(inv.get("amount_paid"));
        if (paid <= 0 && !"Paid".equals(inv.get("status"))) {
            return RestServer.Answer.refused("Nothing has been paid on this invoice.");
        }
        if (paid <= 0) {
            paid = number(inv.get("total_amount"));
        }
        inv.put("status", "Refunded");
        inv.put("amount_refunded", paid);
        Fs.set(INVOICE, String.valueOf(inv.get("invoice_id")), inv);
        Map<String, Object> extra = new HashMap<>();
        extra.put("refund_method", method);
        extra.put("comments", req.str("description"));
        activity(inv, "Invoice Refunded", "Cash/Check", number(inv.get("total_amount")), paid, extra);
        recompute(String.valueOf(inv.get("daycare_code")));
        return RestServer.Answer.ok("Refund of " + money(paid) + " recorded.");
    }

    /** Writes one payment_activity entry for the invoice. */
    private static void activity(Map<String, Object> inv, String type, String method, double invoiceAmount,
                                 double paid, Map<String, Object> extra) {
        Map<String, Object> a = new HashMap<>();
        String id = RestServer.newId();
        long now = System.currentTimeMillis();
        a.put("activity_id", id);
        a.put("daycare_code", inv.get("daycare_code"));
        a.put("invoice_id", inv.get("invoice_id"));
        a.put("studentid", inv.get("student_id"));
        a.put("invoice_title", inv.get("invoice_title"));
        a.put("payment_type", type);
        a.put("payment_method", method);
        a.put("paidby", "");
        a.put("invoice_amount", invoiceAmount);
        a.put("amount_last_paid", paid);
        a.put("activity_date", now);
        if (paid > 0) {
            a.put("date_last_paid", now);
        }
        if (inv.get("due_date_millis") instanceof Long) {
            a.put("due_date_millis", inv.get("due_date_millis"));
        }
        if (extra != null) {
            a.putAll(extra);
        }
        Fs.set(PAYMENT_ACTIVITY, id, a);
    }

    private static void putDates(Map<String, Object> doc, RestServer.Req req) {
        putDate(doc, "date_start", req.str("service_from_date"));
        putDate(doc, "date_end", req.str("service_to_date"));
        putDate(doc, "due_date", req.str("due_date"));
    }

    private static void putDate(Map<String, Object> doc, String key, String text) {
        Long millis = parseDate(text);
        if (millis != null) {
            doc.put(key, format(millis, "MMM dd, yyyy"));
            doc.put(key + "_millis", millis);
        } else if (!text.isEmpty()) {
            doc.put(key, text);
        }
    }

    private static void putItems(Map<String, Object> doc, List<String> amounts, List<String> types,
                                 List<String> notes, List<String> students) {
        ArrayList<String> a = new ArrayList<>(amounts);
        ArrayList<String> t = new ArrayList<>();
        ArrayList<String> n = new ArrayList<>();
        double total = 0;
        for (int i = 0; i < a.size(); i++) {
            t.add(i < types.size() ? types.get(i) : "");
            n.add(i < notes.size() ? notes.get(i) : "");
            total += number(a.get(i));
        }
        HashMap<String, Object> due = new HashMap<>();
        due.put("selected_student", new ArrayList<>(students));
        due.put("amount", a);
        due.put("item_type", t);
        due.put("notes", n);
        doc.put("invoice_due_data", due);
        total = Math.round(total * 100) / 100.0;
        doc.put("total_amount", total);
        doc.put("amount", money(total));
        doc.put("daycare_receive_amt", money(total));
    }

    private static String checkAmounts(List<String> amounts) {
        for (String a : amounts) {
            try {
                if (Double.parseDouble(a.replace("$", "").replace(",", "").trim()) < 0) {
                    return "Amounts cannot be negative.";
                }
            } catch (NumberFormatException e) {
                return "Invalid amount: " + a;
            }
        }
        return null;
    }

    private static List<String> pick(List<String> from, List<Integer> idx) {
        List<String> out = new ArrayList<>();
        for (int i : idx) {
            out.add(i < from.size() ? from.get(i) : "");
        }
        return out;
    }

    /** Generates the invoice PDF and returns its URL. */
    private static String invoiceFile(Map<String, Object> inv, DocumentSnapshot dayCare) {
        List<String> lines = new ArrayList<>();
        String name = dayCare == null ? "" : str(dayCare.getData().get("daycare_name"));
        lines.add("INVOICE " + inv.get("invoice_id"));
        if (!name.isEmpty()) {
            lines.add(name);
        }
        lines.add("Student: " + inv.get("invoice_title"));
        lines.add("Service: " + str(inv.get("date_start")) + " - " + str(inv.get("date_end")));
        lines.add("Due date: " + str(inv.get("due_date")));
        lines.add("");
        Map<?, ?> due = (Map<?, ?>) inv.get("invoice_due_data");
        List<?> a = (List<?>) due.get("amount");
        List<?> t = (List<?>) due.get("item_type");
        List<?> n = (List<?>) due.get("notes");
        for (int i = 0; i < a.size(); i++) {
            lines.add(t.get(i) + "  " + n.get(i) + "  " + money(number(a.get(i))));
        }
        lines.add("");
        lines.add("Total: " + money(number(inv.get("total_amount"))));
        return RestServer.putFile("invoice_" + inv.get("invoice_id") + ".pdf", "application/pdf",
                MiniPdf.make("Invoice", lines));
    }

    // ---------------------------------------------------------------------------------------------
    // Counters

    private static RestServer.Answer counterUpdates(RestServer.Req req) {
        String code = req.str("daycare_code");
        if (Fs.first("dayCare", "daycare_code", code) == null) {
            return RestServer.Answer.refused("Daycare not found.");
        }
        recompute(code);
        return RestServer.Answer.ok("Counters updated.");
    }

    private static RestServer.Answer updateCenterCounter(RestServer.Req req) {
        String code = req.str("daycare_code");
        if (!Arrays.asList("student", "room", "staff", "parent").contains(req.str("collection"))) {
            return RestServer.Answer.refused("Unknown counter: " + req.str("collection"));
        }
        if (Fs.first("dayCare", "daycare_code", code) == null) {
            return RestServer.Answer.refused("Daycare not found.");
        }
        recompute(code);
        return RestServer.Answer.ok("Center counter updated.");
    }

    /**
     * Recomputes center_counters (one document per daycare) and student_counters (one per
     * student) from the rooms, students, staff, parents and invoices of the daycare.
     */
    static void recompute(String code) {
        DocumentSnapshot dayCare = Fs.first("dayCare", "daycare_code", code);
        String daycareId = dayCare != null ? daycareId(dayCare) : code;

        HashMap<String, Long> center = new HashMap<>();
        center.put("room_count", (long) Fs.where("room", "daycare_code", code).size());
        long students = 0;
        List<DocumentSnapshot> studentDocs = Fs.where("student", "daycare_code", code);
        for (DocumentSnapshot s : studentDocs) {
            if ("Active".equals(s.getData().get("student_status"))) {
                students++;
            }
        }
        center.put("student_count", students);
        long[] teachers = people("teacher", code);
        long[] parents = people("parents", code);
        center.put("teacher_count", teachers[0]);
        center.put("pendingTeacherInvitiesCount", teachers[1]);
        center.put("parent_count", parents[0]);
        center.put("pendingParentInvitiesCount", parents[1]);

        Calendar c = Calendar.getInstance(UTC);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        Calendar last = Calendar.getInstance(UTC);
        last.add(Calendar.MONTH, -1);
        HashMap<String, Double> all = sums();
        HashMap<String, Double> curMonth = sums();
        HashMap<String, Double> lastMonth = sums();
        HashMap<String, Double> curYear = sums();
        HashMap<String, Double> lastYear = sums();
        Map<String, HashMap<String, Double>> perStudent = new HashMap<>();
        for (DocumentSnapshot s : Fs.where(INVOICE, "daycare_code", code)) {
            Map<String, Object> inv = s.getData();
            String status = String.valueOf(inv.get("status"));
            double total = number(inv.get("total_amount"));
            double paidPart = number(inv.get("amount_paid"));
            double paid;
            double pending;
            if ("Paid".equals(status)) {
                paid = total;
                pending = 0;
            } else if ("Pending".equals(status)) {
                paid = paidPart;
                pending = Math.max(0, total - paidPart);
            } else {
                continue;
            }
            add(all, paid, pending);
            String sid = String.valueOf(inv.get("student_id"));
            add(perStudent.computeIfAbsent(sid, k -> sums()), paid, pending);
            Object sent = inv.get("date_sent_millis");
            if (sent instanceof Long) {
                Calendar when = Calendar.getInstance(UTC);
                when.setTimeInMillis((Long) sent);
                int y = when.get(Calendar.YEAR);
                int m = when.get(Calendar.MONTH);
                if (y == year) {
                    add(curYear, paid, pending);
                    if (m == month) {
                        add(curMonth, paid, pending);
                    }
                }
                if (y == year - 1) {
                    add(lastYear, paid, pending);
                }
                if (y == last.get(Calendar.YEAR) && m == last.get(Calendar.MONTH)) {
                    add(lastMonth, paid, pending);
                }
            }
        }
        Map<String, Object> doc = new HashMap<>();
        doc.put("daycare_code", code);
        doc.put("daycare_id", daycareId);
        doc.put("center_counters", center);
        doc.put("invoice_counters", all);
        doc.put("invoice_counters_current_month", curMonth);
        doc.put("invoice_counters_last_month", lastMonth);
        doc.put("invoice_counters_current_year", curYear);
        doc.put("invoice_counters_last_year", lastYear);
        doc.put("updated_millis", System.currentTimeMillis());
        Fs.set(CENTER_COUNTERS, daycareId, doc);

        for (DocumentSnapshot s : studentDocs) {
            perStudent.computeIfAbsent(s.getId(), k -> sums());
        }
        for (Map.Entry<String, HashMap<String, Double>> e : perStudent.entrySet()) {
            Map<String, Object> sc = new HashMap<>();
            sc.put("student_id", e.getKey());
            sc.put("daycare_code", code);
            sc.put("invoice_counters", e.getValue());
            Fs.set(STUDENT_COUNTERS, e.getKey(), sc);
        }
    }

    /** [active, active but not yet joined (email not verified)] for teacher or parents. */
    private static long[] people(String collection, String code) {
        long active = 0;
        long pending = 0;
        for (DocumentSnapshot s : Fs.where(collection, "daycare_code", code)) {
            Map<String, Object> d = s.getData();
            if ("Active".equals(d.get("login_status"))) {
                active++;
                if (!"true".equals(String.valueOf(d.get("email_verified")))) {
                    pending++;
                }
            }
        }
        return new long[]{active, pending};
    }

    private static HashMap<String, Double> sums() {
        HashMap<String, Double> m = new HashMap<>();
        m.put("invoice_paid", 0.0);
        m.put("invoice_pending", 0.0);
        return m;
    }

    private static void add(HashMap<String, Double> m, double paid, double pending) {
        m.put("invoice_paid", Math.round((m.get("invoice_paid") + paid) * 100) / 100.0);
        m.put("invoice_pending", Math.round((m.get("invoice_pending") + pending) * 100) / 100.0);
    }

    // ---------------------------------------------------------------------------------------------
    // Wall post, plan sharing

    private static RestServer.Answer wallPost(RestServer.Req req) {
        String code = req.str("daycare_code");
        if (Fs.first("dayCare", "daycare_code", code) == null) {
            return RestServer.Answer.refused("Daycare not found.");
        }
        if (req.str("postTitle").isEmpty() && req.str("postDescription").isEmpty()) {
            return RestServer.Answer.refused("The post is empty.");
        }
        Map<String, Object> post = new HashMap<>();
        for (String k : new String[]{"daycare_code", "daycareId", "addedBy", "addedByName",
                "addedByImageUrl", "postTitle", "postDescription", "postImageUrl"}) {
            post.put(k, req.str(k));
        }
        String id = RestServer.newId();
        post.put("postId", id);
        post.put("addedDateInMillis", System.currentTimeMillis());
        Fs.set(WALL_POSTS, id, post);
        JsonObject data = new JsonObject();
        data.addProperty("post_id", id);
        return RestServer.Answer.ok("Your post has been published.", data);
    }

    private static RestServer.Answer planSharing(RestServer.Req req) {
        String code = req.str("daycare_code");
        long start;
        long end;
        try {
            start = Long.parseLong(req.str("start_date"));
            end = Long.parseLong(req.str("end_date"));
        } catch (NumberFormatException e) {
            return RestServer.Answer.refused("Invalid dates.");
        }
        // The end date is the start of the last day: include that whole day.
        long endInclusive = end + 24L * 3600 * 1000 - 1;
        String slug = req.str("category_slug");
        List<String> rooms = new ArrayList<>();
        for (String r : req.str("room_id").split(",")) {
            if (!r.trim().isEmpty()) {
                rooms.add(r.trim());
            }
        }
        if (rooms.isEmpty()) {
            return RestServer.Answer.refused("Select at least one room.");
        }
        List<String> titles = new ArrayList<>();
        for (DocumentSnapshot s : Fs.where("admin_announcements", "daycare_code", code)) {
            Map<String, Object> d = s.getData();
            if (!slug.equals(String.valueOf(d.get("category_slug")))) {
                continue;
            }
            double when = number(d.get("event_start_millis"));
            if (when >= start && when <= endInclusive) {
                titles.add(str(d.get("title")));
            }
        }
        if (titles.isEmpty()) {
            return RestServer.Answer.refused("There is no plan in the selected week to share.");
        }
        List<String> to = new ArrayList<>();
        for (DocumentSnapshot s : Fs.where("student", "daycare_code", code)) {
            Object rn = s.getData().get("room_number");
            boolean inRoom = false;
            if (rn instanceof Map) {
                for (String r : rooms) {
                    inRoom |= Boolean.TRUE.equals(((Map<?, ?>) rn).get(r));
                }
            } else if (rn != null) {
                inRoom = rooms.contains(String.valueOf(rn));
            }
            if (inRoom && "Active".equals(s.getData().get("student_status"))) {
                for (String mail : Senders.parentEmails(s.getId())) {
                    if (!to.contains(mail)) {
                        to.add(mail);
                    }
                }
            }
        }
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("plans", titles);
        extra.put("to", to);
        RestServer.record(req.endpoint, req.fields, extra);
        return RestServer.Answer.ok(titles.size() + " plan item(s) shared with " + to.size() + " parent(s).");
    }

    // ---------------------------------------------------------------------------------------------
    // QR code

    private static RestServer.Answer qrCode(RestServer.Req req) throws Exception {
        String code = req.str("daycare_code");
        DocumentSnapshot dayCare = Fs.first("dayCare", "daycare_code", code);
        if (dayCare == null) {
            return RestServer.Answer.refused("Daycare not found.");
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.MARGIN, 2);
        // Encrypted with the app's AesCbc: its scanner decrypts the contents and compares them with the daycare code.
        BitMatrix m = new QRCodeWriter().encode(new AesCbc().encrypt(code), BarcodeFormat.QR_CODE, 300, 300, hints);
        String url = RestServer.putFile("qr_" + code + ".png", "image/png", MiniPng.make(m));
        Map<String, Object> upd = new HashMap<>();
        upd.put("qr_url", url);
        Fs.await(Fs.db().collection("dayCare").document(dayCare.getId()).update(upd));
        JsonObject data = new JsonObject();
        data.addProperty("qr_url", url);
        return RestServer.Answer.ok("QR code generated.", data);
    }

    // ---------------------------------------------------------------------------------------------
    // PDF activity report

    private static RestServer.Answer report(RestServer.Req req) {
        String type = req.str("activity_type");
        String sid = req.str("student_id");
        String room = req.str("room_id");
        TimeZone tz = req.str("timezone").isEmpty() ? UTC : TimeZone.getTimeZone(req.str("timezone"));
        Long day = parseDate(req.str("date"), tz);
        if (day == null) {
            return RestServer.Answer.refused("Please select a valid date.");
        }
        long dayEnd = day + 24L * 3600 * 1000;
        List<DocumentSnapshot> docs = !sid.isEmpty() ? Fs.where("activity", "studentId", sid)
                : Fs.where("activity", "roomId", room);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DocumentSnapshot s : docs) {
            Map<String, Object> d = s.getData();
            double when = number(d.get("addedDateInMillis"));
            if (when < day || when >= dayEnd) {
                continue;
            }
            if (!"all".equalsIgnoreCase(type) && !type.equalsIgnoreCase(str(d.get("activityType")))) {
                continue;
            }
            if (!room.isEmpty() && !sid.isEmpty() && d.get("roomId") != null
                    && !room.equals(String.valueOf(d.get("roomId")))) {
                continue;
            }
            rows.add(d);
        }
        if (rows.isEmpty()) {
            return RestServer.Answer.refused("No " + ("all".equalsIgnoreCase(type) ? "" : type + " ")
                    + "activities found for " + req.str("date") + ".");
        }
        rows.sort((a, b) -> Double.compare(number(a.get("addedDateInMillis")), number(b.get("addedDateInMillis"))));
        List<String> lines = new ArrayList<>();
        String who = sid.isEmpty() ? "Room " + room : studentName(sid);
        lines.add("Activity report: " + who);
        lines.add("Date: " + req.str("date") + "   Type: " + type);
        lines.add("");
        SimpleDateFormat hm = new SimpleDateFormat("hh:mm a", Locale.US);
        hm.setTimeZone(tz);
        for (Map<String, Object> d : rows) {
            StringBuilder line = new StringBuilder();
            line.append(hm.format(new java.util.Date((long) number(d.get("addedDateInMillis")))))
                    .append("  ").append(str(d.get("activityType")));
            for (String k : new String[]{"title", "message", "notes", "currentStatus", "learningName",
                    "temperature"}) {
                String v = str(d.get(k));
                if (!v.isEmpty()) {
                    line.append("  ").append(v);
                }
            }
            lines.add(line.toString());
        }
        String name = "report_" + (sid.isEmpty() ? room : sid) + "_" + format(day, "yyyyMMdd") + "_"
                + type.replaceAll("[^A-Za-z0-9]", "") + "_" + RestServer.newId().substring(0, 6) + ".pdf";
        String url = RestServer.putFile(name, "application/pdf", MiniPdf.make("Activity report", lines));
        JsonObject data = new JsonObject();
        data.addProperty("report_url", url);
        data.addProperty("reportUrl", url);
        data.addProperty("ReportUrl", url);
        data.addProperty("rows", rows.size());
        return RestServer.Answer.ok("Report generated.", data);
    }

    // ---------------------------------------------------------------------------------------------
    // Auth user removal

    /** Removes the sign-in account through the Auth stand-in. */
    private static RestServer.Answer deleteUser(RestServer.Req req) {
        String uid = req.str("id");
        if (uid.isEmpty()) {
            return RestServer.Answer.refused("The user id is missing.");
        }
        if (!com.google.firebase.auth.FirebaseAuth.deleteAccount(uid)) {
            return RestServer.Answer.refused("User not found.");
        }
        return RestServer.Answer.ok("User removed.");
    }

    // ---------------------------------------------------------------------------------------------
    // Small helpers

    private static String daycareId(DocumentSnapshot dayCare) {
        Object id = dayCare.getData().get("daycare_id");
        return id != null && !String.valueOf(id).isEmpty() ? String.valueOf(id) : dayCare.getId();
    }

    private static String studentName(String sid) {
        Map<String, Object> s = Fs.doc("student", sid);
        if (s == null) {
            return "";
        }
        // Stored encrypted, as AddStudentsManageFragment writes them; the app reads them with AesCbc.
        AesCbc aes = new AesCbc();
        return (aes.decrypt(str(s.get("first_name"))) + " " + aes.decrypt(str(s.get("last_name")))).trim();
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static double number(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return o == null ? 0 : Double.parseDouble(String.valueOf(o).replace("$", "").replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String format(long millis, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(UTC);
        return f.format(new java.util.Date(millis));
    }

    static Long parseDate(String text) {
        return parseDate(text, UTC);
    }

    /** Millis (digits) or a date in one of the usual patterns, at midnight in the zone. */
    static Long parseDate(String text, TimeZone tz) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        text = text.trim();
        if (text.matches("\\d{9,}")) {
            return Long.parseLong(text);
        }
        for (String p : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd",
                "MM/dd/yyyy", "MMMM dd, yyyy", "MMM dd, yyyy", "dd-MM-yyyy", "dd MMM yyyy", "yyyy/MM/dd"}) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setTimeZone(tz);
            f.setLenient(false);
            try {
                java.text.ParsePosition pos = new java.text.ParsePosition(0);
                java.util.Date d = f.parse(text, pos);
                if (d != null && pos.getIndex() == text.length()) {
                    return d.getTime();
                }
            } catch (RuntimeException ignored) {
                // next pattern
            }
        }
        return null;
    }
}
