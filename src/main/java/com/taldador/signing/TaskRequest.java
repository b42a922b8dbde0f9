/*
 * Holds one signed request's arguments for a RequestTask. execute stores them in the
 * package-private fields and only then starts the task, which reads them.
 */
package com.taldador.signing;

import android.content.Context;

/**
 * Runs one signed request in a RequestTask; RequestTask reads the fields below.
 */
public class TaskRequest
{
  /**
   * Fixed per instance; the other fields change with each execute.
   */
  final WeiboClient client;
  Context context;
  String url;
  RequestParameters params;
  String httpMethod;
  WeiboListener listener;

  public TaskRequest(WeiboClient client)
  {
    this.client = client;
  }

  public void execute(Context context, String url, RequestParameters params, String httpMethod, WeiboListener listener)
  {
    this.context = context;
    this.url = url;
    this.params = params;
    this.httpMethod = httpMethod;
    this.listener = listener;
    new RequestTask(this).execute();
  }
}
