/*
 * Stands in for the clinic's web service, which the app talks to and which cannot be had here.
 * A small HTTP server (the JDK's com.sun.net.httpserver) with the same requests and answers:
 *  POST /webservice        JSON {"data":{...},"action":"Request...","status":"Request"}, answered
 *                          {"data":{"status":"success"|"fail"|"0","message":...,...}}; "0" means
 *                          the token is unknown (not signed in).
 *  POST /multipart/<post>  multipart/form-data: PetProfile, PetProfile_Update, Book_Appointment,
 *                          Save_Journal_Data; answered the same way.
 *  GET  /images/<name>     the seeded images (stubs/clinic/images/) and the uploaded ones.
 *  GET  /pages/<name>      the small web pages that the clinic document links to.
 * Everything is kept in memory, seeded from stubs/clinic/seed.json (paths relative to the working
 * directory), where "{base}" stands for this server's own address. A password reset code, which
 * the real service mails, is printed to standard output.
 */
package clinic;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ClinicServer {
    private static final String EXPIRED = "Your session has expired. Please sign in again.";
    private final HttpServer server;
    private final String base;
    private final JSONObject db;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<Integer, JSONObject> resetCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 100;

    private ClinicServer(HttpServer server) throws IOException, JSONException {
        this.server = server;
        base = "http://localhost:" + getPort() + "/";
        db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/clinic/seed.json")), UTF_8).replace("{base}", base));
        // No executor is set, so one thread serves every request in turn and the state needs no locks.
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the service on the given port (0 picks a free one). */
    public static ClinicServer start(int port) {
        try {
            return new ClinicServer(HttpServer.create(new InetSocketAddress(port), 0));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("clinic service did not start: " + e, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        ClinicServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Clinic service at " + s.base);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = ex.getRequestBody().readAllBytes(), out;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            if (path.equals("/webservice")) {
                JSONObject req = new JSONObject(new String(body, UTF_8));
                out = answer(action(req.getString("action"), req.getJSONObject("data")));
            } else if (path.startsWith("/multipart/")) {
                out = answer(multipart(name, new Form(ex.getRequestHeaders().getFirst("Content-Type"), body)));
            } else if (path.startsWith("/images/")) {
                out = uploads.containsKey(name) ? uploads.get(name) : Files.readAllBytes(Paths.get("stubs/clinic/images", name));
                type = name.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (path.startsWith("/pages/") && db.getJSONObject("pages").has(name)) {
                out = db.getJSONObject("pages").getString(name).getBytes(UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                throw new IOException("not found");
            }
        } catch (Exception e) {
            boolean service = path.equals("/webservice") || path.startsWith("/multipart/");
            out = service ? answer(fail("Bad request: " + e.getMessage())) : "Not found".getBytes(UTF_8);
            type = service ? type : "text/plain";
            code = service ? 200 : 404;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ------------------------------------------ JSON actions ------------------------------------------

    private JSONObject action(String action, JSONObject d) throws JSONException {
        if (d.has("app_id") && !d.getString("app_id").equals(db.getString("app_id"))) return fail("Unknown clinic.");
        JSONObject acct = tokens.get(d.optString("token"));
        if (d.has("token") && acct == null) {
            JSONObject r = result("0", EXPIRED);
            // The journal list reads this text before it looks at the status.
            return action.equals("RequestGetJournalDetails") ? r.put("Pet_journal_text", db.getString("Pet_journal_text")) : r;
        }
        switch (action) {
            case "RequestClinicDetail":
                return new JSONObject(db.getJSONObject("clinic").toString()).put("status", "success").put("message", "Clinic details");
            case "RequestLogin": {
                JSONObject a = find(db.getJSONArray("accounts"), "email", d.getString("email").trim());
                if (a == null || !a.getString("password").equals(d.getString("password"))) return fail("Invalid email or password.");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, a);
                return ok("Signed in successfully.").put("token", token).put("name", a.getString("name"))
                        .put("email_journals", a.getString("email_journals")).put("pet_count", a.getJSONArray("pets").length());
            }
            case "RequestForgotPassword": {
                JSONObject a = find(db.getJSONArray("accounts"), "email", d.getString("email").trim());
                if (a == null) return fail("No account found for this email address.");
                int resetCode = 100000 + random.nextInt(900000);
                resetCodes.put(resetCode, a);
                System.out.println("Mail to " + a.getString("email") + ": your password reset code is " + resetCode);
                return ok("A reset code has been sent to your email.").put("token", resetCode);
            }
            case "RequestChangePassword": {
                JSONObject a = resetCodes.remove(d.getInt("token_from_email"));
                if (a == null) return fail("This reset code is not valid.");
                a.put("password", d.getString("password"));
                return ok("Your password has been changed.");
            }
            case "RequestUserProfile":
                return ok("User profile").put("user_profile", pick(acct, "name", "email", "phone", "home_no"));
            case "RequestUpdateUserProfile":
                for (String k : new String[]{"name", "phone", "home_no"}) if (d.has(k)) acct.put(k, d.getString(k));
                return ok("Profile updated successfully.");
            case "RequestRegisterDevice": {
                JSONArray devices = acct.getJSONArray("devices");
                if (find(devices, "device_token", d.getString("device_token")) == null) devices.put(pick(d, "device_token", "device_type"));
                return ok("Device registered.");
            }
            case "RequestPetListing":
                return ok("Pet listing").put("pet_listings", acct.getJSONArray("pets"));
            case "RequestDeletePetProfile":
                return remove(acct.getJSONArray("pets"), "Id", d.getString("pet_id")) ? ok("Pet profile deleted successfully.") : fail("Pet not found.");
            case "RequestBookAppointment": {
                boolean refill = "refill".equals(d.optString("cat_type"));
                JSONArray pets = acct.getJSONArray("pets"), profiles = new JSONArray();
                if (pets.length() == 0) return fail(refill ? "Please add a pet to request a refill." : "Please add a pet to request an appointment.");
                for (int i = 0; i < pets.length(); i++)
                    profiles.put(new JSONObject().put("id", pets.getJSONObject(i).getInt("Id")).put("name", pets.getJSONObject(i).getString("Name")));
                return ok("Booking details").put("book_appoint", new JSONObject().put("pet_profiles", profiles)
                        .put("owner_details", pick(acct, "email", "name", "phone", "home_no"))
                        .put("page_text", db.getJSONObject("page_text").getString(refill ? "refill" : "appointment")));
            }
            case "RequestAllAppointments": {
                JSONArray all = acct.getJSONArray("appointments"), list = new JSONArray();
                for (int i = 0; i < all.length(); i++)
                    if (all.getJSONObject(i).getString("cat_type").equals(d.optString("cat_type", "appointment")))
                        list.put(pick(all.getJSONObject(i), "id", "day", "time", "type", "pet_name", "status"));
                return ok("All appointments").put("all_appointments", list);
            }
            case "RequestCancelAppointment":
                return remove(acct.getJSONArray("appointments"), "id", d.getString("appointment_id")) ? ok("Appointment cancelled successfully.") : fail("Appointment not found.");
            case "RequestJournalPage": {
                JSONArray pets = acct.getJSONArray("pets"), list = new JSONArray();
                if (pets.length() == 0) return fail("No pets added yet. Please add a pet first.");
                for (int i = 0; i < pets.length(); i++) list.put(pick(pets.getJSONObject(i), "Id", "Name"));
                return ok("Journal page").put("pet_listings_journal", new JSONObject().put("pets", list).put("journal_types", db.getJSONArray("journal_types")));
            }
            case "RequestGetJournalDetails":
                return ok("All journals").put("Pet_journal_text", db.getString("Pet_journal_text")).put("all_journals", acct.getJSONArray("journals"));
            case "RequestDeleteJournal":
                return remove(acct.getJSONArray("journals"), "id", d.getString("journal_id")) ? ok("Journal deleted successfully.") : fail("Journal not found.");
            case "RequestClinicCouponDetail":
                return ok("Coupons").put("CouponDetail", db.getJSONArray("coupons"));
            case "RequestRedeemCoupon": {
                JSONObject c = find(db.getJSONArray("coupons"), "id", d.getString("coupon_id"));
                JSONArray used = acct.getJSONArray("coupons_redeemed");
                if (c == null) return fail("Coupon not found.");
                if (!c.getString("password").equals(d.getString("password"))) return fail("Invalid password.");
                if (indexOf(used, null, c.getString("id")) >= 0) return fail("You have already redeemed this coupon.");
                used.put(c.getString("id"));
                return ok("Coupon redeemed successfully.");
            }
            case "RequestLoyalityCardsDetail": {
                JSONArray cards = new JSONArray(db.getJSONArray("loyalty_cards").toString());
                for (int i = 0; i < cards.length(); i++) {
                    JSONObject c = cards.getJSONObject(i);
                    c.remove("password");
                    c.put("total_card_stamped", String.valueOf(acct.getJSONObject("stamps").optInt(c.getString("id"))));
                }
                return ok("Loyalty cards").put("LoyalityCardsDetail", cards);
            }
            case "RequestRedeemLoyalityCard": {
                JSONObject c = find(db.getJSONArray("loyalty_cards"), "id", d.getString("card_id")), stamps = acct.getJSONObject("stamps");
                if (c == null) return fail("Card not found.");
                if (!c.getString("password").equals(d.getString("password"))) return fail("Invalid password.");
                int slot = d.getInt("slot_no"), count = stamps.optInt(c.getString("id"));
                if (slot != count + 1) return fail("Slot " + slot + " is not the next slot on this card.");
                boolean free = slot == c.getInt("free_slot_no");
                stamps.put(c.getString("id"), free ? 0 : slot);
                return ok(free ? "Congratulations! You have redeemed your " + c.getString("free_slot_name") + "." : "Slot " + slot + " stamped.");
            }
            case "RequestOfferDetailPage": {
                JSONObject o = find(db.getJSONArray("offers"), "id", d.optString("id"));
                if (o == null || !o.getString("type").equals(d.optString("type", o.getString("type")))) return fail("Offer not found.");
                return ok("Offer details").put("notify_details", pick(o, "title", "date", "message", "desc", "image"));
            }
            default:
                return fail("Unknown action " + action);
        }
    }

    // ------------------------------------------ Multipart posts ------------------------------------------

    private JSONObject multipart(String post, Form f) throws JSONException {
        JSONObject acct = tokens.get(f.text("token"));
        if (acct == null) return result("0", EXPIRED);
        JSONArray pets = acct.getJSONArray("pets");
        switch (post) {
            case "PetProfile":
            case "PetProfile_Update": {
                boolean update = post.equals("PetProfile_Update");
                JSONObject pet = update ? find(pets, "Id", f.text("pet_id")) : new JSONObject().put("Id", nextId++);
                if (pet == null) return fail("Pet not found.");
                if (f.text("name").isEmpty()) return fail("Please enter your pet's name.");
                pet.put("Name", f.text("name")).put("Age", f.text("age")).put("Breed", f.text("breed"))
                        .put("Type", f.text("type")).put("Dob", f.text("dob"));
                String image = upload(f, "image");
                if (!image.isEmpty() || !pet.has("Image")) pet.put("Image", image);
                if (!update) pets.put(pet);
                return ok(update ? "Pet profile updated successfully." : "Pet profile saved successfully.");
            }
            case "Book_Appointment": {
                JSONObject pet = find(pets, "Id", f.text("pet_profile"));
                boolean refill = f.text("cat_type").equals("refill");
                if (pet == null) return fail("Please select a pet.");
                if (f.text("date").isEmpty()) return fail("Please select a date.");
                acct.getJSONArray("appointments").put(new JSONObject().put("id", nextId++).put("day", f.text("date"))
                        .put("time", f.text("time")).put("type", f.text("appointm_type")).put("pet_id", pet.getInt("Id"))
                        .put("pet_name", pet.getString("Name")).put("status", "Pending").put("cat_type", refill ? "refill" : "appointment")
                        .put("homenumber", f.text("homenumber")).put("image", upload(f, "image_app")));
                return ok(refill ? "Your refill request has been sent." : "Your appointment request has been sent.");
            }
            case "Save_Journal_Data": {
                JSONObject pet = find(pets, "Id", f.text("pet_id")), type = find(db.getJSONArray("journal_types"), "id", f.text("journal_type"));
                if (pet == null) return fail("Please select a pet.");
                if (type == null) return fail("Please select a journal type.");
                acct.getJSONArray("journals").put(new JSONObject().put("id", nextId++).put("type", type.getString("type"))
                        .put("time", f.text("time")).put("date", f.text("date")).put("notes", f.text("notes"))
                        .put("pet_id", pet.getInt("Id")).put("pet_name", pet.getString("Name")).put("image_1", upload(f, "image_1"))
                        .put("image_2", upload(f, "image_2")).put("image_3", upload(f, "image_3")));
                return ok("Journal saved successfully.");
            }
            default:
                return fail("Unknown post " + post);
        }
    }

    /** Keeps an uploaded file part and returns its image URL, or "" when the part is absent or empty. */
    private String upload(Form f, String part) {
        String file = f.files.get(part), raw = f.values.get(part);
        if (file == null || raw.isEmpty()) return "";
        String name = "upload" + (nextId++) + (file.lastIndexOf('.') >= 0 ? file.substring(file.lastIndexOf('.')) : ".jpg");
        uploads.put(name, raw.getBytes(ISO_8859_1));
        return base + "images/" + name;
    }

    /** The parts of a multipart/form-data body, each kept as ISO-8859-1 text so file bytes survive. */
    static class Form {
        final Map<String, String> values = new HashMap<>(), files = new HashMap<>();

        Form(String contentType, byte[] body) {
            String b = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            String s = new String(body, ISO_8859_1);
            for (int at = s.indexOf(b); at >= 0 && !s.startsWith("--", at + b.length()); ) {
                int start = at + b.length() + 2, end = s.indexOf("\r\n" + b, start), split = s.indexOf("\r\n\r\n", start);
                String head = s.substring(start, split), name = attr(head, "name"), file = attr(head, "filename");
                values.put(name, s.substring(split + 4, end));
                if (file != null) files.put(name, file);
                at = end + 2;
            }
        }

        String text(String part) {
            return values.containsKey(part) ? new String(values.get(part).getBytes(ISO_8859_1), UTF_8) : "";
        }

        private static String attr(String head, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }
    }

    // ------------------------------------------ JSON helpers ------------------------------------------

    private static byte[] answer(JSONObject data) {
        try {
            return new JSONObject().put("data", data).toString().getBytes(UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject result(String status, String message) {
        try {
            return new JSONObject().put("status", status).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(String message) {
        return result("success", message);
    }

    private static JSONObject fail(String message) {
        return result("fail", message);
    }

    private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject r = new JSONObject();
        for (String k : keys) r.put(k, o.get(k));
        return r;
    }

    /** Index of the entry whose key (the entry itself when key is null) reads as value, or -1. */
    private static int indexOf(JSONArray a, String key, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++)
            if (String.valueOf(key == null ? a.get(i) : a.getJSONObject(i).get(key)).equals(value)) return i;
        return -1;
    }

    private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        int i = indexOf(a, key, value);
        return i < 0 ? null : a.getJSONObject(i);
    }

    private static boolean remove(JSONArray a, String key, String value) throws JSONException {
        int i = indexOf(a, key, value);
        if (i >= 0) a.remove(i);
        return i >= 0;
    }
}
