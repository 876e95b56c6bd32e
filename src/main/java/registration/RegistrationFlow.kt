package registration

/** The registration screens a bike model needs: IMEI (and frame number) or the frame number only. */
enum class RegistrationFlow { IMEI, FRAMENUMBER_ONLY }
