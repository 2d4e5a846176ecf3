/*
 * Wraps a viewers count inside a result object. ViewersCounter is an inner, non-static class, so
 * creating one in code needs an enclosing response instance.
 */
package com.synelix.vume.network.lambdas.responses;

public class LambdaViewersCountResponse {
    private ViewersCounter result;

    public ViewersCounter getResult() {
        return result;
    }

    public void setResult(ViewersCounter result) {
        this.result = result;
    }

    public class ViewersCounter {
        private int viewersCount;

        public int getViewersCount() {
            return viewersCount;
        }

        public void setViewersCount(int viewersCount) {
            this.viewersCount = viewersCount;
        }
    }
}
