/*
 * Creates instances of a class through its public no-argument constructor when one is given, and
 * otherwise through an ObjectInstantiator fetched from the registry. The instantiator is resolved
 * once, when a ReflectionInstantiator is constructed.
 */
package app.serial;

import androidx.compose.ui.platform.r;

import app.instantiator.ObjectInstantiator;
import app.reflect.InstantiatorRegistry;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

public final class ReflectionInstantiator implements ConstructorProvider {
  public static Object[] emptyArgs = new Object[0];
  public ObjectInstantiator instantiator;

  public ReflectionInstantiator(InstantiatorRegistry registry, Class<?> type) {
    if (type.isPrimitive()) {
      throw new IllegalArgumentException("Primitive types can't be instantiated in Java");
    }
    // Looks the instantiator up in the registry's cache, creating and caching it when absent.
    ConcurrentHashMap cache = (ConcurrentHashMap) registry.cache;
    ObjectInstantiator found;
    // Without a cache, every construction gets a fresh instantiator.
    if (cache == null) {
      found = ((r) registry.instantiatorFactory).J(type);
    } else {
      ObjectInstantiator cached = (ObjectInstantiator) cache.get(type.getName());
      if (cached == null) {
        cached = ((r) registry.instantiatorFactory).J(type);
        // When two threads race, putIfAbsent keeps the first instantiator stored under the name,
        // so both end up sharing it.
        found = (ObjectInstantiator) ((ConcurrentHashMap) registry.cache).putIfAbsent(type.getName(), cached);
        if (found == null) {
          found = cached;
        }
      } else {
        found = cached;
      }
    }
    this.instantiator = found;
  }

  @Override
  public final Constructor getConstructor(Class<?> cls) {
    return findDeclaredConstructor(cls);
  }

  @Override
  public final Constructor<?> findDeclaredConstructor(Class<?> origCls) {
    try {
      // setAccessible runs before the modifier test, yet only a public constructor is returned. A
      // non-public one, or none at all, gives null and leaves newInstance to the instantiator.
      Constructor<?> c = origCls.getDeclaredConstructor();
      if (c != null) {
        c.setAccessible(true);
        if ((c.getModifiers() & Modifier.PUBLIC) != 0) {
          return c;
        }
      }
    } catch (NoSuchMethodException ignored) {
    }
    return null;
  }

  @Override
  public final Object newInstance(Class<?> type, Constructor<?> constructor, boolean flag) {
    if (constructor != null) {
      try {
        // Any failure, including InvocationTargetException, is rethrown unchanged and unchecked.
        return constructor.newInstance(ReflectionInstantiator.emptyArgs);
      } catch (Exception e) {
        throw ReflectionInstantiator.<RuntimeException>sneakyThrow(e);
      }
    } else {
      return instantiator.newInstance();
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Erasure makes the cast to T a no-op, so the original exception propagates. The
    // RuntimeException return type lets callers write throw.
    throw (T) thrown;
  }
}
