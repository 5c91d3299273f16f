/*
 * Fallback handler for scan results that are not URIs. It offers exactly one button, whose label
 * ignores the index. Pressing it shows the parsed result's display text in a short toast. Its
 * title comes from a fixed string resource.
 */
package com.google.zxing;

import android.app.Activity;
import android.widget.Toast;

import com.google.zxing.client.result.ParsedResult;
import com.gartelio.yiqk.R;

public class DefaultResultHandler extends ResultHandler
{
  public DefaultResultHandler(Activity activity, ParsedResult result, Result rawResult)
  {
    super(activity, result, rawResult);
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
    Toast.makeText(getActivity(), getResult().getDisplayResult(), Toast.LENGTH_SHORT).show();
  }
}
