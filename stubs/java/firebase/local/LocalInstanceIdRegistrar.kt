// Stand-in for Firebase's token server (not reachable here): gives Firebase Messaging this
// device's registration token, made and kept on the device, through Firebase's own instance-id
// plug-in point (FirebaseInstanceIdInternal); a new token goes to Firebase Messaging's listener, which
// hands it to the app's messaging service (onNewToken). Registered in the manifest's ComponentDiscoveryService.
package firebase.local

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.components.Dependency
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal
import java.util.UUID

class LocalInstanceIdRegistrar : ComponentRegistrar {
    override fun getComponents(): List<Component<*>> = listOf(
        Component.builder(FirebaseInstanceIdInternal::class.java)
            .add(Dependency.required(Context::class.java))
            .factory { LocalInstanceId(it.get(Context::class.java)) }
            .build()
    )
}

/** The device's id and token; deleting the token makes a new one. */
class LocalInstanceId(context: Context) : FirebaseInstanceIdInternal {
    private val prefs = context.getSharedPreferences("firebase_local_token", Context.MODE_PRIVATE)
    private var listener: FirebaseInstanceIdInternal.NewTokenListener? = null

    override fun getId(): String =
        prefs.getString("id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("id", it).apply() }

    override fun getToken(): String =
        prefs.getString("token", null) ?: "device-${getId()}-${UUID.randomUUID()}".also { prefs.edit().putString("token", it).apply(); listener?.onNewToken(it) }

    override fun getTokenTask(): Task<String> = Tasks.forResult(token)

    override fun deleteToken(senderId: String, scope: String) {
        prefs.edit().remove("token").apply()
    }

    override fun addNewTokenListener(listener: FirebaseInstanceIdInternal.NewTokenListener) {
        this.listener = listener
    }
}
