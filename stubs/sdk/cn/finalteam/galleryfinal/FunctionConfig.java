package cn.finalteam.galleryfinal;

/**
 * Stand-in for GalleryFinal's FunctionConfig. Only the multi-select maximum is kept: the stand-in
 * picker has no camera, editor, crop, rotation or preview screen.
 */
public class FunctionConfig {

    private int maxSize;

    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {

        private int maxSize;

        /**
         * GalleryFinal's builder records this camera flag; here this setter and the other boolean
         * setters ignore their argument.
         */
        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setCropSquare(boolean enable) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        public Builder setForceCrop(boolean forceCrop) {
            return this;
        }

        public Builder setMutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public FunctionConfig build() {
            FunctionConfig config = new FunctionConfig();
            config.maxSize = maxSize;
            return config;
        }
    }
}
