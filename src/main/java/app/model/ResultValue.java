package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Package-private base of the login and provisioning values. Value 0 is the only code the wrappers
 * accept as success.
 */
abstract class ResultValue {
    @SerializedName("result")
    int value;   // 리턴 결과 코드값 0: 성공
}
