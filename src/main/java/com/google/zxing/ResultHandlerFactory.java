/*
 * Chooses how to present a decoded barcode. The raw Result is turned into a ParsedResult by
 * ResultParser, and its type picks the handler class. The URI handler receives only the parsed
 * result, while the default handler also keeps the raw Result.
 */
package com.google.zxing;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.gartelio.yiqk.gapp.CaptureActivity;

public final class ResultHandlerFactory
{
  /**
   * The private constructor prevents instances, so only the static factory method is used.
   */
  private ResultHandlerFactory()
  {
  }

  private static ParsedResult parseResult(Result rawResult)
  {
    return ResultParser.parseResult(rawResult);
  }

  public static ResultHandler makeResultHandler(CaptureActivity activity, Result rawResult)
  {
    ParsedResult result = parseResult(rawResult);
    ResultHandler handler;
    // Only URIs get a dedicated handler; everything else is shown as plain text
    switch (result.getType())
    {
    case URI:
      handler = new URIResultHandler(activity, result);
      break;
    default:
      handler = new DefaultResultHandler(activity, result, rawResult);
      break;
    }
    return handler;
  }
}
