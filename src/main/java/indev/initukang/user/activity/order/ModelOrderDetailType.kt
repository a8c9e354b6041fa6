package indev.initukang.user.activity.order

import com.google.gson.reflect.TypeToken

/**
 * This subclass fixes ModelOrderDetail as the type argument, so Gson can read the generic type at
 * runtime.
 */
class ModelOrderDetailType : TypeToken<ModelOrderDetail>()
