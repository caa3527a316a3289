/*
 * Defines the message types, the callback and handler interfaces and the binary codec used on the
 * Stripe channels. StripePayment and StripeErrorData convert to and from string-keyed maps.
 * StripeCodec writes each of them as a marker byte, 128 for StripeErrorData or 129 for
 * StripePayment, followed by its map, and reads them back the same way; all other values go to
 * StandardMessageCodec. toErrorMap turns a Throwable into the message, code and details map that
 * StripeApiSetup replies with, and StripeApi declares the methods those handlers call.
 */
package com.midelio.mobile.plugin.stripe.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"unused", "unchecked", "CodeBlock2Expr", "RedundantSuppression"})
public class StripeProtocol {
  // fromMap turns the wire value back into a constant by its position in values(), so each index
  // must equal its declaration position: 2 maps to stripe.
  public enum StripePluginError {
    unknown(0),
    args(1),
    stripe(2);

    /**
     * This number, not the name, is what StripeErrorData.toMap sends.
     */
    private int index;

    private StripePluginError(int index) {
      this.index = index;
    }
  }

  /** Card and intent data sent in messages. */
  public static class StripePayment {
    private @Nullable String number;

    public @Nullable String getNumber() {
      return number;
    }

    public void setNumber(@Nullable String setterArg) {
      this.number = setterArg;
    }

    private @Nullable String expiryMonth;

    public @Nullable String getExpiryMonth() {
      return expiryMonth;
    }

    public void setExpiryMonth(@Nullable String setterArg) {
      this.expiryMonth = setterArg;
    }

    private @Nullable String expiryYear;

    public @Nullable String getExpiryYear() {
      return expiryYear;
    }

    public void setExpiryYear(@Nullable String setterArg) {
      this.expiryYear = setterArg;
    }

    private @Nullable String cvc;

    public @Nullable String getCvc() {
      return cvc;
    }

    public void setCvc(@Nullable String setterArg) {
      this.cvc = setterArg;
    }

    private @Nullable String postalCode;

    public @Nullable String getPostalCode() {
      return postalCode;
    }

    public void setPostalCode(@Nullable String setterArg) {
      this.postalCode = setterArg;
    }

    private @Nullable String acct;

    public @Nullable String getAcct() {
      return acct;
    }

    public void setAcct(@Nullable String setterArg) {
      this.acct = setterArg;
    }

    private @Nullable String pi;

    public @Nullable String getPi() {
      return pi;
    }

    public void setPi(@Nullable String setterArg) {
      this.pi = setterArg;
    }

    private @Nullable String pk;

    public @Nullable String getPk() {
      return pk;
    }

    public void setPk(@Nullable String setterArg) {
      this.pk = setterArg;
    }

    /**
     * All eight keys are written even when null, so the receiver always sees the full key set.
     */
    @NonNull
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("number", number);
      toMapResult.put("expiryMonth", expiryMonth);
      toMapResult.put("expiryYear", expiryYear);
      toMapResult.put("cvc", cvc);
      toMapResult.put("postalCode", postalCode);
      toMapResult.put("acct", acct);
      toMapResult.put("pi", pi);
      toMapResult.put("pk", pk);
      return toMapResult;
    }

    @NonNull
    static StripePayment fromMap(@NonNull Map<String, Object> map) {
      StripePayment pigeonResult = new StripePayment();
      Object number = map.get("number");
      pigeonResult.setNumber((String) number);
      Object expiryMonth = map.get("expiryMonth");
      pigeonResult.setExpiryMonth((String) expiryMonth);
      Object expiryYear = map.get("expiryYear");
      pigeonResult.setExpiryYear((String) expiryYear);
      Object cvc = map.get("cvc");
      pigeonResult.setCvc((String) cvc);
      Object postalCode = map.get("postalCode");
      pigeonResult.setPostalCode((String) postalCode);
      Object acct = map.get("acct");
      pigeonResult.setAcct((String) acct);
      Object pi = map.get("pi");
      pigeonResult.setPi((String) pi);
      Object pk = map.get("pk");
      pigeonResult.setPk((String) pk);
      return pigeonResult;
    }
  }

  /** Error data sent in messages. */
  public static class StripeErrorData {
    private @Nullable StripePluginError error;

    public @Nullable StripePluginError getError() {
      return error;
    }

    public void setError(@Nullable StripePluginError setterArg) {
      this.error = setterArg;
    }

    private @Nullable String detail;

    public @Nullable String getDetail() {
      return detail;
    }

    public void setDetail(@Nullable String setterArg) {
      this.detail = setterArg;
    }

    @NonNull
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      // The enum travels as its integer index; a null error stays null.
      toMapResult.put("error", error == null ? null : error.index);
      toMapResult.put("detail", detail);
      return toMapResult;
    }

    @NonNull
    static StripeErrorData fromMap(@NonNull Map<String, Object> map) {
      StripeErrorData pigeonResult = new StripeErrorData();
      Object error = map.get("error");
      // The (int) cast needs a boxed Integer, and an index outside 0 to 2 throws
      // ArrayIndexOutOfBoundsException; for example 1 yields args.
      pigeonResult.setError(error == null ? null : StripePluginError.values()[(int) error]);
      Object detail = map.get("detail");
      pigeonResult.setDetail((String) detail);
      return pigeonResult;
    }
  }

  // Completion callback for asynchronous api calls; the channel handlers send their reply from
  // whichever method is invoked.
  public interface Result<T> {

    void success(T result);

    void error(@NonNull Throwable error);
  }

  static class StripeCodec extends StandardMessageCodec {
    public static final StripeCodec INSTANCE = new StripeCodec();

    /**
     * The private constructor keeps INSTANCE as the only codec object.
     */
    private StripeCodec() {}

    @Override
    protected Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      switch (type) {
        // Custom markers sit above StandardMessageCodec's own type codes; the map that follows is
        // read with the standard readValue before conversion.
        case (byte) 128:
          return StripeErrorData.fromMap((Map<String, Object>) readValue(buffer));

        case (byte) 129:
          return StripePayment.fromMap((Map<String, Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    protected void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof StripeErrorData) {
        // Writing the marker first, then the map through writeValue, lets the map entries use the
        // standard encoding that readValueOfType expects.
        stream.write(128);
        writeValue(stream, ((StripeErrorData) value).toMap());
      } else if (value instanceof StripePayment) {
        stream.write(129);
        writeValue(stream, ((StripePayment) value).toMap());
      } else {
        // Strings, numbers, lists, maps and other standard values keep the base encoding.
        super.writeValue(stream, value);
      }
    }
  }

  @NonNull
  static Map<String, Object> toErrorMap(@NonNull Throwable error) {
      Map<String, Object> errorMap = new HashMap<>();
      // message comes from toString and code from the simple class name, so a NullPointerException
      // gets code "NullPointerException".
      errorMap.put("message", error.toString());
      errorMap.put("code", error.getClass().getSimpleName());
      errorMap.put(
              "details",
              "Cause: " + error.getCause() + ", Stacktrace: " + Log.getStackTraceString(error));
    return errorMap;
  }

    /**
   * Handler of messages from Flutter.
   */
  public interface StripeApi {

    /**
     * Synchronous call with no Result; the handler replies as soon as it returns or throws.
     */
    void doNotUseMethod1(@NonNull StripeErrorData data);

    /**
     * Implementations report the outcome through result; Flutter gets no reply until then.
     */
    void pay(@NonNull StripePayment arg, @NonNull Result<Void> result);

    void setupIntents(@NonNull StripePayment arg, @NonNull Result<Void> result);
  }
}
