// Replacement for ObjectBox on machines its native library is not served for (Linux Arm); see BoxStore.
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T object);
}
