/*
 * Handles an overlay-activation request from a web view. When the view is an a_2, it parses the
 * optional integer params x, y, w and h, each left at -1 when missing or empty, and forwards them
 * to the controller, with the "a" param picking the overload. Any other web view only logs.
 */
package com.google.ads;

import android.text.TextUtils;
import android.webkit.WebView;

import java.util.HashMap;

public class l
  implements bu
{
  @Override
  public void a(com.google.ads.a.w controller, HashMap params, WebView webView)
  {
    if ((webView instanceof com.google.ads.a.a_2))
    {
      int y = -1;
      int width = -1;
      int height = -1;
      int x = -1;
      // One unparsable value, such as w="12px", aborts the whole request and no controller call is
      // made.
      try
      {
        if (!TextUtils.isEmpty((CharSequence)params.get("w")))
          width = Integer.parseInt((String)params.get("w"));
        if (!TextUtils.isEmpty((CharSequence)params.get("h")))
          height = Integer.parseInt((String)params.get("h"));
        if (!TextUtils.isEmpty((CharSequence)params.get("x")))
          x = Integer.parseInt((String)params.get("x"));
        if (!TextUtils.isEmpty((CharSequence)params.get("y")))
          y = Integer.parseInt((String)params.get("y"));
      }
      catch (NumberFormatException e)
      {
        com.google.ads.util.g.d("Invalid number format in activation overlay response.", e);
        return;
      }
      // With a="1" the call gets true and with a="0" it gets false; an absent or other value uses
      // the four-int overload.
      if ((params.get("a") != null) && (((String)params.get("a")).equals("1")))
        controller.a(null, true, x, y, width, height);
      else if ((params.get("a") != null) && (((String)params.get("a")).equals("0")))
        controller.a(null, false, x, y, width, height);
      else
        controller.a(x, y, width, height);
    }
    else
    {
      com.google.ads.util.g.b("Trying to activate an overlay when this is not an overlay.");
    }
  }
}
