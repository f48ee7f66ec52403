// Stand-in for the Facebook SDK's link content; only its class is used, to ask whether the share
// dialog can show.
package com.facebook.share.model;

public final class ShareLinkContent {
}
