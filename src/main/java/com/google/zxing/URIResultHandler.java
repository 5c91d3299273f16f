/*
 * Handles a scanned web address with a single button that opens it through an ACTION_VIEW intent
 * in a new task; the button label is the same for every index.
 */
package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.gartelio.yiqk.R;

/**
 * A scanned web address: its one button opens the address in the browser.
 */
public final class URIResultHandler extends ResultHandler
{
  public URIResultHandler(Activity activity, ParsedResult result)
  {
    super(activity, result);
  }

  public int getButtonCount()
  {
    return 1;
  }

  public int getButtonText(int index)
  {
    return R.string.button_2;
  }

  public int getDisplayTitle()
  {
    return R.string.button_3;
  }

  public void handleButtonPress(int index)
  {
    // The stored result must be a URIParsedResult, or the cast throws ClassCastException.
    String uri = ((URIParsedResult) getResult()).getURI();
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    // NEW_TASK lets the browser start as its own task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    getActivity().startActivity(intent);
  }
}
