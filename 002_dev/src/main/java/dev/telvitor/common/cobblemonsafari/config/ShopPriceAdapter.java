package dev.telvitor.common.cobblemonsafari.config;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Locale;

/**
 * Lets a price be written as the string {@code "auto"} ({@code -1} in
 * memory), mixed freely with plain numbers.
 */
final class ShopPriceAdapter extends TypeAdapter<Integer> {

    /** JSON marker for an automatic price. */
    static final String AUTO = "auto";

    /**
     * -1 is always written as "auto", so a plain -1 in the file comes back as "auto". Null is
     * written as 0.
     */
    @Override
    public void write(JsonWriter out, Integer price) throws IOException {
        if (price != null && price == SafariShopConfig.Entry.AUTO_PRICE) {
            out.value(AUTO);
        } else {
            out.value(price == null ? 0 : price);
        }
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();

            return 0;
        }

        // A string price: "auto" is accepted, anything else is rejected.
        if (in.peek() == JsonToken.STRING) {
            String token = in.nextString();

            if (AUTO.equals(token.trim().toLowerCase(Locale.ROOT))) return SafariShopConfig.Entry.AUTO_PRICE;

            // Any other string fails the whole parse instead of falling back to a default.
            throw new JsonParseException("Shop price must be a number or \"" + AUTO + "\", got \"" + token + "\"");
        }

        return in.nextInt();
    }
}
