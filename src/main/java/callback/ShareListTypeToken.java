package callback;

import com.dradator.shopcore.model.ShareItemModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The Gson type of the share list a page sends.
 */
public final class ShareListTypeToken extends TypeToken<List<ShareItemModel>> {
}
