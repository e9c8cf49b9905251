// Stand-in for the Realm database library (native code, can't run here): a query over the objects of one class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Filters the objects the realm keeps of one class; a field name may be a path through list
 * fields ("userPacks.id" matches an object having any pack of that id).
 */
public class RealmQuery<E extends RealmObject> {

    private final List<E> objects;

    RealmQuery(List<E> objects) {
        this.objects = new ArrayList<>(objects);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        objects.removeIf(object -> !matches(object, fieldName.split("\\."), 0, value));
        return this;
    }

    public E findFirst() {
        return objects.isEmpty() ? null : objects.get(0);
    }

    private static boolean matches(Object object, String[] path, int index, Object value) {
        if (object == null) return false;
        if (object instanceof Collection) {
            for (Object element : (Collection<?>) object) {
                if (matches(element, path, index, value)) return true;
            }
            return false;
        }
        if (index == path.length) {
            return object instanceof Number && value instanceof Number ? ((Number) object).longValue() == ((Number) value).longValue()
                                                             : Objects.equals(object, value);
        }
        return matches(fieldValue(object, path[index]), path, index + 1, value);
    }

    private static Object fieldValue(Object object, String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + object.getClass().getSimpleName());
    }
}
