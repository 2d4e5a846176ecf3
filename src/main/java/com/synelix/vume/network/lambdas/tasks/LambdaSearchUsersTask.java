/*
 * Runs a paged user search through a lambda function and returns only the users whose getQbId
 * value is not empty.
 */
package com.synelix.vume.network.lambdas.tasks;

import androidx.annotation.NonNull;

import com.synelix.vume.models.user.User;
import com.synelix.vume.network.lambdas.factory.VuMeLambdaInvokerFactory;
import com.synelix.vume.network.lambdas.interfaces.LambdaSearchUsersInterface;
import com.synelix.vume.network.lambdas.requests.LambdaSearchUsersRequest;
import com.synelix.vume.utils.KeyboardUtils;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

/**
 * This a specific lambda task loader class.
 */

public class LambdaSearchUsersTask extends EnhancedAsyncTaskLoaderWithPage<List<User>>  {
    private String mInputText;

    public LambdaSearchUsersTask (@NonNull String inputText, int startPosition, int pageSize) {
        super(inputText, startPosition, pageSize);
        mInputText = inputText;
    }

    /**
     * @return loaded items.
     */
    @Override
    public List<User> loadInBackground() {
        // The invoker and request are built outside the try, so failures here propagate to the
        // caller instead of being logged.
        LambdaSearchUsersInterface searchUsersInterface = VuMeLambdaInvokerFactory.build(LambdaSearchUsersInterface.class);
        LambdaSearchUsersRequest request = new LambdaSearchUsersRequest(mInputText, getStartPosition(), getPageSize());
        List<User> usersList = new ArrayList<>();
        try {
            for (User user : searchUsersInterface.getUsers(request).getResult()) {
                // Users for which KeyboardUtils.isNullOrEmpty is true on getQbId are skipped.
                if (!KeyboardUtils.isNullOrEmpty(user.getQbId())) {
                    usersList.add(user);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return usersList;
    }
}
