package com.google.zxing;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Base of the handlers for a scanned code: keeps the screen and the parsed result, and says which
 * buttons the result screen shows and what each does.
 */
public abstract class ResultHandler
{
  private final Activity activity;
  private final ParsedResult result;

  protected ResultHandler(Activity activity, ParsedResult result)
  {
    this.activity = activity;
    this.result = result;
  }

  /** The raw result is only read through the parsed one. */
  protected ResultHandler(Activity activity, ParsedResult result, Result rawResult)
  {
    this(activity, result);
  }

  public ParsedResult getResult()
  {
    return result;
  }

  protected Activity getActivity()
  {
    return activity;
  }

  public abstract int getButtonCount();

  /** String resource of the button's label. */
  public abstract int getButtonText(int index);

  /** String resource of the result screen's title. */
  public abstract int getDisplayTitle();

  public abstract void handleButtonPress(int index);
}
