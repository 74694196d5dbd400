/*
 * Result callback whose successful result is an Apache HttpResponse.
 */
package com.galvera.Galvera.communication;

import org.apache.http.HttpResponse;

public interface HttpResponseListener extends ResultListener<HttpResponse> {

}
