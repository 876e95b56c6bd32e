package androidx.databinding;

/** The entry point that DataBindingUtil loads, as the generator writes it: it merges the app's mapper. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.privalio.DataBinderMapperImpl());
    }
}
