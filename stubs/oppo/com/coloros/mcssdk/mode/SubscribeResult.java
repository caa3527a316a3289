// Stand-in for the OPPO push SDK's subscription result (the app reads no member of it).
package com.coloros.mcssdk.mode;

public class SubscribeResult {
}
