// Part of the local REST stand-in server: mail and push senders. Nothing leaves the machine; each
// message is recorded in RestServer.outbox() and answered done. Also the backend's announcement
// step: fills each new announcement's audience and records its pushes.
package localapi;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Senders {

    private Senders() {
    }

    static RestServer.Answer handle(RestServer.Req req) {
        String endpoint = req.endpoint;
        Map<String, Object> extra = new LinkedHashMap<>();
        String message;
        switch (endpoint) {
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
                return RestServer.Answer.refused("Unknown sender " + endpoint);
        }
        RestServer.record(endpoint, req.fields, extra);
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

    /** Watches admin_announcements and does the backend's step on each one still waiting for it. */
    static ListenerRegistration watchAnnouncements() {
        return Fs.db().collection("admin_announcements").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                for (DocumentSnapshot s : value.getDocuments()) {
                    announce(s.getId());
                }
            }
        });
    }

    /**
     * keys_added_status false: parent_ids = parents of the selected rooms' active students (send_to
     * student/both), staff_ids = the rooms' staff (teacher/both) plus the creator. sent_status false:
     * one push per recipient but the creator. Reads the stored document, not an older snapshot.
     */
    private static void announce(String id) {
        Map<String, Object> a = Fs.doc("admin_announcements", id);
        if (a == null) {
            return;
        }
        Map<String, Object> upd = new HashMap<>();
        Set<String> parents = new LinkedHashSet<>(ids(a.get("parent_ids")));
        Set<String> staff = new LinkedHashSet<>(ids(a.get("staff_ids")));
        String sendTo = SchoolData.str(a.get("send_to"));
        String creator = SchoolData.str(a.get("created_by_id"));
        if (Boolean.FALSE.equals(a.get("keys_added_status"))) {
            for (String room : ids(a.get("select_rooms_id"))) {
                if (sendTo.equals("student") || sendTo.equals("both")) {
                    for (DocumentSnapshot st : Fs.where("student", "room_number." + room, true)) {
                        if ("Active".equals(st.get("student_status"))) {
                            for (DocumentSnapshot p : Fs.where("parents", "student." + st.getId(), true)) {
                                parents.add(p.getId());
                            }
                        }
                    }
                }
                if (sendTo.equals("teacher") || sendTo.equals("both")) {
                    for (DocumentSnapshot t : Fs.where("teacher", "room_number." + room, true)) {
                        staff.add(t.getId());
                    }
                }
            }
            staff.add(creator);
            upd.put("parent_ids", new ArrayList<>(parents));
            upd.put("staff_ids", new ArrayList<>(staff));
            upd.put("keys_added_status", true);
        }
        if (Boolean.FALSE.equals(a.get("sent_status"))) {
            Set<String> to = new LinkedHashSet<>(parents);
            to.addAll(staff);
            to.remove(creator);
            for (String uid : to) {
                Map<String, Object> push = new LinkedHashMap<>();
                push.put("type", "announcement");
                push.put("announcement_id", id);
                push.put("title", a.get("title"));
                push.put("body", a.get("announcement"));
                RestServer.record("announcement_notification", push, Collections.<String, Object>singletonMap("to", uid));
            }
            upd.put("sent_status", true);
        }
        if (!upd.isEmpty()) {
            Fs.await(Fs.db().collection("admin_announcements").document(id).update(upd));
        }
    }

    private static List<String> ids(Object list) {
        List<String> out = new ArrayList<>();
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                out.add(String.valueOf(o));
            }
        }
        return out;
    }
}
