/* Stand-in for the panorama library's (minified) filter factory: the colour effect for each
 * index the render dialog offers (0 none, 1 gray, 2 sepia, 3 negative, 4 warm, 5 cool,
 * 6 contrast, 7 vignette); other indexes give none. */
package com.jalravex.ads.vrlib.filters.advanced;

import android.content.Context;

import com.jalravex.ads.vrlib.f.a.h;
import com.jalravex.ads.vrlib.render.pass.SimpleFilterPass;

public class a {
    /** GLSL turning c (the sampled colour) and uv into the output colour. */
    private static final String[] EFFECTS = {
            null,
            "vec3(dot(c.rgb,vec3(0.299,0.587,0.114)))",
            "vec3(dot(c.rgb,vec3(0.393,0.769,0.189)),dot(c.rgb,vec3(0.349,0.686,0.168)),dot(c.rgb,vec3(0.272,0.534,0.131)))",
            "1.0-c.rgb",
            "c.rgb*vec3(1.1,1.0,0.85)",
            "c.rgb*vec3(0.85,1.0,1.1)",
            "(c.rgb-0.5)*1.4+0.5",
            "c.rgb*(1.0-smoothstep(0.45,0.85,distance(uv,vec2(0.5))))",
    };

    public static com.jalravex.ads.vrlib.f.a.a a(int type, Context context) {
        if (type <= 0 || type >= EFFECTS.length) {
            return new h(context);
        }
        String shader = "precision mediump float;varying vec2 vTextureCoord;uniform sampler2D sTexture;"
                + "void main(){vec2 uv=vTextureCoord;vec4 c=texture2D(sTexture,uv);"
                + "gl_FragColor=vec4(clamp(" + EFFECTS[type] + ",0.0,1.0),c.a);}";
        return new com.jalravex.ads.vrlib.f.a.a(new SimpleFilterPass(context, shader)) {
        };
    }
}
