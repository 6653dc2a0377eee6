/* Stand-in for the host report platform's Log. */
package kd.bos.logging;

public interface Log {

    void info(String message);
}
