// Part of the local REST stand-in server: mail and push senders. Nothing leaves the machine; each
// message is recorded in RestServer.outbox() and answered done.
package localapi;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Senders {

    private Senders() {
    }

    static RestServer.Answer handle(RestServer.Req req) {
        String e = req.endpoint;
        Map<String, Object> extra = new LinkedHashMap<>();
        String message;
        switch (e) {
            case "activity_notification":
                message = "Activity notification sent.";
                break;
            case "message_notification":
                message = "Message notification sent.";
                break;
            case "announcement_notification":
            case "SendEventAnnouncements":
                message = "Announcement notification sent.";
                break;
            case "report_an_issue":
                message = "Thank you. Your issue has been reported.";
                break;
            case "refer_a_friend":
                message = "Thank you for referring " + req.str("name") + ".";
                break;
            case "familyMemberSignupEmail":
            case "staffSignupEmail":
            case "parentSignupEmail":
                extra.put("to", req.str("user_email"));
                message = "Invitation email sent to " + req.str("user_email") + ".";
                break;
            case "daycare_signup_email":
                if (!req.str("announcement_id").isEmpty()) {
                    message = "Announcement email sent.";
                } else {
                    extra.put("to", req.str("admin_email"));
                    message = "Welcome email sent to " + req.str("admin_email") + ".";
                }
                break;
            case "send_invoice_reminder": {
                Map<String, Object> invoice = SchoolData.invoice(req.str("invoice_id"));
                if (invoice == null) {
                    return RestServer.Answer.refused("Invoice not found.");
                }
                if (!"Pending".equals(String.valueOf(invoice.get("status")))) {
                    return RestServer.Answer.refused("Only pending invoices can be reminded.");
                }
                List<String> to = parentEmails(req.str("student_id"));
                extra.put("to", to);
                message = "Invoice reminder sent to " + to.size() + " parent(s).";
                break;
            }
            case "resendInviteToFamilyMember":
            case "resendInviteToParent": {
                Map<String, Object> parent = Fs.doc("parents", req.str("parent_id"));
                if (parent == null) {
                    return RestServer.Answer.refused("Parent not found.");
                }
                extra.put("to", email(parent));
                message = "Invitation sent again to " + email(parent) + ".";
                break;
            }
            case "resendInviteToStaff": {
                Map<String, Object> teacher = Fs.doc("teacher", req.str("teacher_id"));
                if (teacher == null) {
                    return RestServer.Answer.refused("Staff member not found.");
                }
                extra.put("to", email(teacher));
                message = "Invitation sent again to " + email(teacher) + ".";
                break;
            }
            default:
                return RestServer.Answer.refused("Unknown sender " + e);
        }
        RestServer.record(e, req.fields, extra);
        JsonObject data = new JsonObject();
        data.addProperty("outbox_index", RestServer.outbox().size() - 1);
        return RestServer.Answer.ok(message, data);
    }

    static String email(Map<String, Object> person) {
        for (String k : new String[]{"user_email", "parent_email", "email", "teacher_email"}) {
            Object v = person.get(k);
            if (v != null && !String.valueOf(v).isEmpty()) {
                return String.valueOf(v);
            }
        }
        return "";
    }

    /** Emails of the parents whose "student" map holds the student. */
    static List<String> parentEmails(String studentId) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> p : parentsOf(studentId)) {
            String mail = email(p);
            if (!mail.isEmpty() && !out.contains(mail)) {
                out.add(mail);
            }
        }
        return out;
    }

    static List<Map<String, Object>> parentsOf(String studentId) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> student = Fs.doc("student", studentId);
        if (student == null || student.get("daycare_code") == null) {
            return out;
        }
        for (DocumentSnapshot s : Fs.where("parents", "daycare_code", student.get("daycare_code"))) {
            Object kids = s.getData().get("student");
            if (kids instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) kids).get(studentId))) {
                out.add(s.getData());
            }
        }
        return out;
    }
}
