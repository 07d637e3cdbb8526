package com.cynevel.soulsholes.client.shader;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.cynevel.soulsholes.Soulsholes;
import com.cynevel.soulsholes.config.BlackHoleConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

public class LensingPostProcessor
{
    private static final int MAX_BLACK_HOLES = 8;

    private int shaderProgram = -1;
    private int sceneCopyTexture = -1;
    private int quadVAO = -1;
    private int quadVBO = -1;

    private int lastTextureWidth, lastTextureHeight;

    private boolean initialized = false;
    private boolean shaderFailed = false;

    // Uniform locations
    private int uSceneTexture;
    private int uDepthTexture;
    private int uScreenSize;
    private int uNumBlackHoles;
    private int uBlackHoleScreenPos;
    private int uBlackHoleScreenRadius;
    private int uBlackHoleDepth;
    private int uLensingStrength;
    private int uNearPlane;
    private int uFarPlane;
    private int uMinecraftify;

    private final float[] screenPositions = new float[MAX_BLACK_HOLES * 2];
    private final float[] screenRadii = new float[MAX_BLACK_HOLES];
    private final float[] linearDepths = new float[MAX_BLACK_HOLES];

    private int activeBlackHoles = 0;

    /**
     * Initializes the lensing post pipeline
     */
    public void init()
    {
        // Once loading has failed it is never tried again, since shaderFailed is never cleared.
        // After cleanup() a fresh init() can run again.
        if (initialized || shaderFailed) return;

        int vertShader = 0;
        try
        {
            String vertSrc = loadShaderSource("/assets/soulsholes/shaders/post/lensing.vsh");
            String fragSrc = loadShaderSource("/assets/soulsholes/shaders/post/lensing.fsh");

            vertShader = compileShader(GL20.GL_VERTEX_SHADER, vertSrc);
            int fragShader = compileShader(GL20.GL_FRAGMENT_SHADER, fragSrc);

            shaderProgram = GL20.glCreateProgram();
            GL20.glAttachShader(shaderProgram, vertShader);
            GL20.glAttachShader(shaderProgram, fragShader);
            // This has to come before the link to take effect. Attribute 0 is the slot the quad
            // geometry feeds.
            GL20.glBindAttribLocation(shaderProgram, 0, "Position");
            GL20.glLinkProgram(shaderProgram);
            // Attached shaders are only flagged, and go with the program, also when the link failed.
            GL20.glDeleteShader(vertShader);
            GL20.glDeleteShader(fragShader);

            if (GL20.glGetProgrami(shaderProgram, GL20.GL_LINK_STATUS) == 0)
            {
                String log = GL20.glGetProgramInfoLog(shaderProgram);
                Soulsholes.LOGGER.error("Failed to link lensing shader program: {}", log);
                cleanup();
                shaderFailed = true;
                return;
            }

            uSceneTexture = GL20.glGetUniformLocation(shaderProgram, "SceneTexture");
            uDepthTexture = GL20.glGetUniformLocation(shaderProgram, "DepthTexture");
            uScreenSize = GL20.glGetUniformLocation(shaderProgram, "ScreenSize");
            uNumBlackHoles = GL20.glGetUniformLocation(shaderProgram, "NumBlackHoles");
            uBlackHoleScreenPos = GL20.glGetUniformLocation(shaderProgram, "BlackHoleScreenPos");
            uBlackHoleScreenRadius = GL20.glGetUniformLocation(shaderProgram, "BlackHoleScreenRadius");
            uBlackHoleDepth = GL20.glGetUniformLocation(shaderProgram, "BlackHoleDepth");
            uLensingStrength = GL20.glGetUniformLocation(shaderProgram, "LensingStrength");
            uNearPlane = GL20.glGetUniformLocation(shaderProgram, "NearPlane");
            uFarPlane = GL20.glGetUniformLocation(shaderProgram, "FarPlane");
            uMinecraftify = GL20.glGetUniformLocation(shaderProgram, "Minecraftify");

            // Create scene copy texture
            sceneCopyTexture = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, sceneCopyTexture);
            // The default minifying filter needs mipmaps, which this texture never gets, so LINEAR
            // is needed for sampling to work. Clamping makes lookups past the edge repeat the
            // border pixels.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);

            initQuadGeometry();

            initialized = true;
            Soulsholes.LOGGER.info("Lensing post-processor initialized successfully");
        }
        catch (Exception e)
        {
            Soulsholes.LOGGER.error("Failed to initialize lensing post-processor", e);
            // GL ignores 0, so this is safe when the vertex shader was never made.
            GL20.glDeleteShader(vertShader);
            cleanup();
            shaderFailed = true;
        }
    }

    /**
     * Sets the data for a black hole at the given index
     * <p>
     * @param index The index of the black hole (0 to MAX_BLACK_HOLES-1)
     * @param screenX The screen X position (0.0 to 1.0)
     * @param screenY The screen Y position (0.0 to 1.0)
     * @param screenRadius The screen-space radius (in UV coordinates)
     */
    public void setBlackHoleData(int index, float screenX, float screenY, float screenRadius)
    {
        // The depth is set to 0 when none is given.
        setBlackHoleData(index, screenX, screenY, screenRadius, 0.0f);
    }

    /**
     * Sets the data for a black hole at the given index with its linear depth
     * <p>
     * @param index The index of the black hole (0 to MAX_BLACK_HOLES-1)
     * @param screenX The screen X position (0.0 to 1.0)
     * @param screenY The screen Y position (0.0 to 1.0)
     * @param screenRadius The screen-space radius (in UV coordinates)
     * @param linearDepth The linear depth of this black hole
     */
    public void setBlackHoleData(int index, float screenX, float screenY, float screenRadius, float linearDepth)
    {
        // Indices of 8 or more are silently ignored, while a negative index throws. Hole i keeps x
        // at 2i and y at 2i+1.
        if (index >= MAX_BLACK_HOLES) return;

        screenPositions[index * 2] = screenX;
        screenPositions[index * 2 + 1] = screenY;
        screenRadii[index] = screenRadius;
        linearDepths[index] = linearDepth;
    }

    /**
     * Sets the number of active black holes
     * <p>
     * @param count The number of active black holes
     */
    public void setActiveBlackHoles(int count)
    {
        // Counts above 8 become 8.
        this.activeBlackHoles = Math.min(count, MAX_BLACK_HOLES);
    }

    /**
     * Runs the post-process pass, feeding in full scene color and depth
     */
    public void apply()
    {
        // Nothing is drawn until init() succeeded and at least one hole is set; a negative count
        // is not caught here and goes to the shader unchanged.
        if (!initialized || shaderFailed || activeBlackHoles == 0) return;

        Minecraft mc = Minecraft.getInstance();
        RenderTarget mainTarget = mc.getMainRenderTarget();
        int width = mainTarget.width;
        int height = mainTarget.height;

        // Save current GL state
        int prevProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        // The active unit is read before switching units, because reading the bindings of units 0
        // and 1 means selecting each of them.
        int prevActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        int prevTex0 = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        int prevTex1 = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        int prevVAO = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int prevArrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
        boolean prevBlend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean prevDepthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean prevCullFace = GL11.glIsEnabled(GL11.GL_CULL_FACE);

        // Copy current main framebuffer to our temp texture
        copyFramebufferToTexture(mainTarget, width, height);

        RenderSystem.disableDepthTest();
        // Depth writes are off, so the depth attachment sampled on unit 1 is not also written by
        // this pass.
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        GL11.glDisable(GL11.GL_CULL_FACE);

        GL20.glUseProgram(shaderProgram);

        // Bind scene color texture to unit 0
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, sceneCopyTexture);
        GL20.glUniform1i(uSceneTexture, 0);

        // Bind scene depth texture to unit 1
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, mainTarget.getDepthTextureId());
        GL20.glUniform1i(uDepthTexture, 1);

        GL13.glActiveTexture(GL13.GL_TEXTURE0);

        // The hole arrays below are always uploaded at full length, and entries past NumBlackHoles
        // keep stale values, so the count is what limits how many the shader reads.
        GL20.glUniform2f(uScreenSize, width, height);
        GL20.glUniform1i(uNumBlackHoles, activeBlackHoles);
        GL20.glUniform1f(uLensingStrength, BlackHoleConfig.LENSING_STRENGTH.get().floatValue());
        GL20.glUniform1f(uNearPlane, 0.05f);
        // The option value is multiplied by 16, so a value of 12 gives a far plane of 192.
        GL20.glUniform1f(uFarPlane, mc.options.renderDistance().get() * 16);
        // GL ignores uniform calls at location -1, which is what an unused uniform returns, so
        // these guards only skip calls that would do nothing.
        if (uMinecraftify >= 0)
        {
            GL20.glUniform1i(uMinecraftify, BlackHoleConfig.MINECRAFTIFY.get() ? 1 : 0);
        }

        if (uBlackHoleScreenPos >= 0)
        {
            GL20.glUniform2fv(uBlackHoleScreenPos, screenPositions);
        }

        if (uBlackHoleScreenRadius >= 0)
        {
            GL20.glUniform1fv(uBlackHoleScreenRadius, screenRadii);
        }

        if (uBlackHoleDepth >= 0)
        {
            GL20.glUniform1fv(uBlackHoleDepth, linearDepths);
        }

        drawFullscreenQuad();

        // The quad was drawn into whatever draw framebuffer was bound on entry, because the copy
        // step restores that binding.
        GL30.glBindVertexArray(prevVAO);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, prevArrayBuffer);
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex1);

        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex0);
        GL13.glActiveTexture(prevActiveTexture);

        GL20.glUseProgram(prevProgram);

        if (prevBlend) GL11.glEnable(GL11.GL_BLEND); else GL11.glDisable(GL11.GL_BLEND);
        if (prevDepthTest) GL11.glEnable(GL11.GL_DEPTH_TEST); else GL11.glDisable(GL11.GL_DEPTH_TEST);
        if (prevCullFace) GL11.glEnable(GL11.GL_CULL_FACE); else GL11.glDisable(GL11.GL_CULL_FACE);
        // Whatever the saved flags were, this leaves blending on with the default function, depth
        // testing on and depth writes on. Going through RenderSystem keeps its tracked state in
        // step with GL.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
    }

    private int blitFboId = -1;

    private void copyFramebufferToTexture(RenderTarget target, int width, int height)
    {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, sceneCopyTexture);

        // Storage is reallocated only when the size changes. Both sizes start at 0, so the first
        // call always allocates.
        if (width != lastTextureWidth || height != lastTextureHeight)
        {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA8, width, height, 0,
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
            lastTextureWidth = width;
            lastTextureHeight = height;
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);

        // Save the current draw/read FBO binding, before the FBO setup below rebinds to 0
        int prevDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int prevRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);

        // Lazy-init an FBO with the copy texture as its color attachment
        if (blitFboId < 0)
        {
            blitFboId = GL30.glGenFramebuffers();
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, blitFboId);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                    GL11.GL_TEXTURE_2D, sceneCopyTexture, 0);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        }
        else if (width != lastTextureWidth || height != lastTextureHeight)
        {
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, blitFboId);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                    GL11.GL_TEXTURE_2D, sceneCopyTexture, 0);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        }

        // Blit the color buffer from the main FBO into our copy FBO
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.frameBufferId);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, blitFboId);
        // The source and destination rectangles are the same size, so this is a 1:1 pixel copy and
        // NEAREST does no filtering.
        GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);

        // Restore previous FBO bindings
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, prevRead);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, prevDraw);
    }

    private void initQuadGeometry()
    {
        // Fullscreen quad as two triangles in [0,1] coordinates.
        float[] vertices = {
                0.0f, 0.0f,
                1.0f, 0.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 1.0f,
                0.0f, 1.0f
        };

        quadVAO = GL30.glGenVertexArrays();
        quadVBO = GL15.glGenBuffers();

        GL30.glBindVertexArray(quadVAO);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, quadVBO);
        FloatBuffer buffer = MemoryUtil.memAllocFloat(vertices.length);
        buffer.put(vertices).flip();
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer, GL15.GL_STATIC_DRAW);
        // glBufferData copies the data, so the off-heap buffer can be freed right away.
        MemoryUtil.memFree(buffer);
        // Stride 0 means tightly packed pairs of floats.
        GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, 0, 0L);
        GL20.glEnableVertexAttribArray(0);
        GL30.glBindVertexArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
    }

    private void drawFullscreenQuad()
    {
        GL30.glBindVertexArray(quadVAO);
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 6);
        GL30.glBindVertexArray(0);
    }

    /**
     * Projects a world position to screen coordinates.
     * <p>
     * @return An array of [screenX, screenY, ndcZ] or null if behind camera
     */
    public static float[] projectToScreen(Vector3f worldPos, Matrix4f modelViewMat,
                                           Matrix4f projMat, int screenWidth, int screenHeight)
    {
        Vector4f clipPos = new Vector4f(worldPos.x, worldPos.y, worldPos.z, 1.0f);
        // JOML multiplies matrix by vector here, so the result is proj * (modelView * pos).
        clipPos.mul(modelViewMat);
        clipPos.mul(projMat);

        // A w of zero or less lies on or behind the camera plane, and dividing by it would flip or
        // blow up the result.
        if (clipPos.w <= 0.0f) return null;

        float ndcX = clipPos.x / clipPos.w;
        float ndcY = clipPos.y / clipPos.w;
        float ndcZ = clipPos.z / clipPos.w;

        // NDC from -1 to 1 maps to 0 to 1. A point off screen but in front of the camera falls
        // outside that range.
        float screenX = (ndcX + 1.0f) * 0.5f;
        float screenY = (ndcY + 1.0f) * 0.5f;
        return new float[]{screenX, screenY, ndcZ};
    }

    /**
     * Calculates the screen-space radius of a sphere in UV coordinates.
     * <p>
     * @param radiusWorld Radius of the sphere in world units
     * @param distToCamera Distance from the sphere center to the camera
     * @param fov Field of view in degrees
     * @param screenHeight Screen height in pixels
     * @return Screen-space radius in UV units
     */
    public static float screenSpaceRadius(float radiusWorld, float distToCamera,
                                           float fov, int screenHeight)
    {
        // At distance zero or less, a radius of 1 is returned, which is twice the half-height of
        // the screen.
        if (distToCamera <= 0.0f) return 1.0f;
        float angularSize = (float) Math.atan(radiusWorld / distToCamera);
        float halfFovRad = (float) Math.toRadians(fov * 0.5);
        // The angle is compared with the half field of view, which spans 0.5 in UV. For example
        // radius 1, distance 10 and fov 70 give atan(0.1)=0.0997, divided by 0.6109 and halved,
        // which is about 0.082.
        return (angularSize / halfFovRad) * 0.5f;
    }

    /**
     * Cleans up the shader program, texture, quad buffers and framebuffer.
     */
    public void cleanup()
    {
        // A handle of -1 means none is held. Each handle is reset after deletion, so a second call
        // does nothing.
        if (shaderProgram > 0)
        {
            GL20.glDeleteProgram(shaderProgram);
            shaderProgram = -1;
        }

        if (sceneCopyTexture > 0)
        {
            GL11.glDeleteTextures(sceneCopyTexture);
            sceneCopyTexture = -1;
        }

        if (quadVAO > 0)
        {
            GL30.glDeleteVertexArrays(quadVAO);
            quadVAO = -1;
        }

        if (quadVBO > 0)
        {
            GL15.glDeleteBuffers(quadVBO);
            quadVBO = -1;
        }

        if (blitFboId > 0)
        {
            GL30.glDeleteFramebuffers(blitFboId);
            blitFboId = -1;
        }

        // A fresh init() makes a new copy texture with no storage, so the next copy must allocate.
        lastTextureWidth = 0;
        lastTextureHeight = 0;
        initialized = false;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public boolean hasFailed()
    {
        return shaderFailed;
    }

    private int compileShader(int type, String source)
    {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);

        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0)
        {
            String log = GL20.glGetShaderInfoLog(shader);
            String typeName = type == GL20.GL_VERTEX_SHADER ? "vertex" : "fragment";
            // The shader object is deleted before throwing. init() catches the exception, logs it
            // and marks the processor as failed.
            GL20.glDeleteShader(shader);
            throw new RuntimeException("Failed to compile " + typeName + " shader: " + log);
        }

        return shader;
    }

    private String loadShaderSource(String path) throws IOException
    {
        // The path is resolved from the classpath root. A missing resource gives a null stream and
        // is reported as an IOException.
        try (InputStream is = LensingPostProcessor.class.getResourceAsStream(path))
        {
            if (is == null)
            {
                throw new IOException("Shader resource not found: " + path);
            }
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
