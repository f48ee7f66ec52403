// Stand-in for Play Games' snapshot metadata change: a new description and cover image, each
// kept as it is when null. a_2 is its builder.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public final class b_2 {
    private final String description;
    private final Bitmap coverImage;

    private b_2(String description, Bitmap coverImage) {
        this.description = description;
        this.coverImage = coverImage;
    }

    public String getDescription() { return description; }

    public Bitmap getCoverImage() { return coverImage; }

    public static final class a_2 {
        private String description;
        private Bitmap coverImage;

        /** Sets the cover image. */
        public a_2 c(Bitmap coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        /** Sets the description. */
        public a_2 d(String description) {
            this.description = description;
            return this;
        }

        /** Builds the change. */
        public b_2 a() { return new b_2(description, coverImage); }
    }
}
