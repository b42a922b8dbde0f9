/*
 * HMAC-SHA1 signing for OAuth 1.0. sign builds a key from the consumer secret and the token
 * secret, stores it on the consumer, and Base64-encodes the HMAC of the message. filterParameters
 * copies eight named parameters into a new set; adjustParameters does nothing.
 */
package com.taldador.signing;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1SignatureMethod extends SignatureMethod
{
	public HmacSha1SignatureMethod()
	  {
	  }
	  
  @Override
  public void adjustParameters(RequestParameters requestParameters, RequestParameters responseParameters)
  {
  }
  
  
  @Override
  public String sign(String message, OAuthConsumer consumer)
  throws OAuthException
  {
    try
    {
      Mac mac = Mac.getInstance("HmacSHA1");
      
      // The key is built only while the consumer has none and is reused after that, so a new token
      // secret takes effect only once the consumer's key is cleared.
      if( consumer.getSecretKey() == null) {
        // Compute the key.
        String keyString = encode(WeiboClient.CONSUMER_SECRET) + "&" + encode(consumer.getTokenSecret());
        // getBytes uses the platform default charset, so non-ASCII secrets depend on it.
        byte[] keyBytes = keyString.getBytes();
        SecretKey key = new SecretKeySpec(keyBytes, "HmacSHA1");
        
        // Prime the key.
        consumer.setSecretKey(key);
      }
      // A new Mac is obtained on each call, so it must be initialized with the key every time.
      mac.init(consumer.getSecretKey());
      
      // Compute the hmac on input data bytes.
      byte[] text = message.getBytes();
      byte[] rawHmac = mac.doFinal(text);
      
      // Returns the Base64 form of the 20-byte HMAC-SHA1 digest.
      return Base64Encoder.encode(rawHmac);
    }
    catch (InvalidKeyException e) {
      throw new OAuthException(e);
    }
    catch (NoSuchAlgorithmException e) {
      throw new OAuthException(e);
    }
  }
  
  @Override
  public RequestParameters filterParameters(RequestParameters parameters)
  {
    // Null or empty input returns null, not an empty set.
    if( (parameters == null) || (parameters.size()==0) ) {
      return null;
    }
    
    RequestParameters requestParameters = new RequestParameters();
    
    // Values are looked up by name and added in this fixed order, whatever getValue returns for
    // each.
    requestParameters.add("oauth_consumer_key", parameters.getValue("oauth_consumer_key"));
    requestParameters.add("oauth_nonce", parameters.getValue("oauth_nonce"));
    requestParameters.add("oauth_signature_method", parameters.getValue("oauth_signature_method"));
    requestParameters.add("oauth_timestamp", parameters.getValue("oauth_timestamp"));
    requestParameters.add("oauth_token", parameters.getValue("oauth_token"));
    requestParameters.add("oauth_verifier", parameters.getValue("oauth_verifier"));
    requestParameters.add("oauth_version", parameters.getValue("oauth_version"));
    requestParameters.add("source", parameters.getValue("source"));    

    return requestParameters;
  }  
}
