/*
 * Exercises the payment plugin's pigeon channel by sending encoded StripePayment messages through
 * a FlutterHost, then checks which screen opened, whether it finished, and the reply text. Each
 * call sends one payment and settles the host so opened activities run to their result before the
 * assertions.
 */
package com.midelio.mobile.plugin.stripe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midelio.mobile.plugin.stripe.api.StripeApiSetup;
import com.midelio.mobile.plugin.stripe.api.StripeProtocol.StripePayment;
import com.midelio.mobile.plugin.stripe.ui.StripePayActivity;
import com.midelio.mobile.plugin.stripe.ui.StripeSetupIntentsActivity;
import com.stripe.android.Stripe;
import com.youzan.i18n.shop.AllValueApplication;
import com.youzan.i18n.shop.FlutterHost;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AllValueApplication.class)
public class I18nStripePluginTest {
  private FlutterHost host;

  @Before
  public void setUp() {
    host = FlutterHost.launch(null);
  }

  /**
   * Builds a card payment with a far-future expiry, so only the number, the intent secret and the
   * key vary between tests.
   */
  private static StripePayment card(String number, String pi) {
    StripePayment payment = new StripePayment();
    payment.setNumber(number);
    payment.setExpiryMonth("12");
    payment.setExpiryYear("2099");
    payment.setCvc("123");
    payment.setAcct("acct_1");
    payment.setPi(pi);
    payment.setPk("pk_test_1");
    return payment;
  }

  private void call(String method, StripePayment payment) {
    // Pigeon messages carry their arguments as a list, here a single payment, encoded with the
    // API's own codec so the handler can decode it.
    host.send("dev.flutter.pigeon.StripeApi." + method, Collections.singletonList(payment), StripeApiSetup.getCodec());
    host.settle(activity -> { });
  }

  @Test
  public void payOpensThePayScreenAndAnswersOnceTheIntentSucceeds() {
    // Marks this client secret as settled so the pay screen's confirmation succeeds; the screen
    // then finishes and answers with a null result.
    Stripe.settleIntentForTest("pi_paid_secret");
    call("pay", card("4242424242424242", "pi_paid_secret"));
    assertTrue(host.opened.get(0) instanceof StripePayActivity);
    assertTrue(host.opened.get(0).isFinishing());
    assertEquals("[dev.flutter.pigeon.StripeApi.pay -> {result=null}]", host.received.toString());
  }

  @Test
  public void anUnpaidIntentAnswersAStripeErrorWithItsStatus() {
    // No settle is set up for this secret, so the intent stays in requires_payment_method and the
    // reply is error 2 with that status as detail.
    call("setupIntents", card("4242424242424242", "seti_unpaid_secret"));
    assertTrue(host.opened.get(0) instanceof StripeSetupIntentsActivity);
    String reply = host.received.get(0);
    assertTrue(reply, reply.contains("message={\"detail\":\"requires_payment_method\",\"error\":2}"));
  }

  @Test
  public void missingFieldsAnswerAnArgumentErrorWithoutAScreen() {
    StripePayment payment = card("4242424242424242", "pi_1");
    // With this field blanked, the call is rejected with error 1 before any activity starts.
    payment.setPk("");
    call("pay", payment);
    assertTrue(host.opened.isEmpty());
    assertTrue(host.received.get(0), host.received.get(0).contains("message={\"error\":1}"));
  }

  @Test
  public void anInvalidCardStartsNoConfirmation() {
    // This number differs from the Luhn-valid 4242424242424242 in its last digit, so it fails the
    // check digit; the pay screen still opens, but it finishes with error 1.
    call("pay", card("4242424242424241", "pi_1"));
    assertEquals(1, host.opened.size());
    assertTrue(host.opened.get(0).isFinishing());
    assertTrue(host.received.get(0), host.received.get(0).contains("\"error\":1}"));
  }
}
