// Stand-in (own code) for the AndroidVideoCache library's ProxyCacheException (com.danikula.videocache).
package com.danikula.videocache;

public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message);
    }
}
