// Stand-in for the Getui SDK's command result message (the app reads no member of it).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
