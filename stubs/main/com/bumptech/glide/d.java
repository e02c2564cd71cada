/*
 * Stand-in for Glide under an obfuscated name (the app calls it as com.bumptech.glide.d): each call
 * is handed on to Glide 3.7.0. d.r(context).O(path).a(view) loads a file into a view;
 * d.n(context).aJ() clears the memory cache.
 */
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

public class d {
    public static Requests r(Context context) {
        return new Requests(Glide.with(context));
    }

    public static Memory n(Context context) {
        return new Memory(Glide.get(context));
    }

    public static class Requests {
        private final RequestManager manager;

        Requests(RequestManager manager) {
            this.manager = manager;
        }

        public Load O(String path) {
            return new Load(manager.load(path));
        }
    }

    public static class Load {
        private final DrawableTypeRequest<String> request;

        Load(DrawableTypeRequest<String> request) {
            this.request = request;
        }

        public void a(ImageView view) {
            request.into(view);
        }
    }

    public static class Memory {
        private final Glide glide;

        Memory(Glide glide) {
            this.glide = glide;
        }

        public void aJ() {
            glide.clearMemory();
        }
    }
}
