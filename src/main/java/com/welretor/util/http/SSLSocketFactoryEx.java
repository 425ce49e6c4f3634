/*
 * Supplies TLS sockets to Apache HttpClient. They are created from this class's own SSLContext
 * instead of the parent's.
 */
package com.welretor.util.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLSocketFactoryEx extends SSLSocketFactory {
private SSLContext sslContext = SSLContext.getInstance("TLS");
public SSLSocketFactoryEx(KeyStore truststore)

throws NoSuchAlgorithmException, KeyManagementException,
KeyStoreException, UnrecoverableKeyException
{
super(truststore);
// Null arguments select the platform's default key managers, trust managers and random source; the
// truststore is passed only to the parent.
sslContext.init(null, (TrustManager[]) null, null);
}

@Override
public Socket createSocket(Socket socket, String host, int port,

boolean autoClose) throws IOException{

SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,host,port,autoClose);
// Layered sockets are checked against the parent's hostname verifier before being returned.
getHostnameVerifier().verify(host, sslSocket);
return sslSocket;
}
@Override
public Socket createSocket() throws IOException {

return sslContext.getSocketFactory().createSocket();

}
}
