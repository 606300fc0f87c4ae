/*
 * Stand-in for androidx.databinding:databinding-runtime, which is not served here: the base class
 * of the generated data-binding mapper (com.renvolia.framework.DataBinderMapperImpl), which
 * registers no layouts.
 */
package androidx.databinding;

public abstract class DataBinderMapper {
}
