package com.zaldetra.myit.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Inflates layout resources one into another
 */
public class LayoutDecorator {

    /**
     * Decorators are kept outermost first. inflate nests each one inside the container view of the
     * one before it.
     */
    private final LayoutInflater inflater;
    private LinkedList<DecoratorInfo> decorators = new LinkedList<DecoratorInfo>();

    public LayoutDecorator(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public LayoutDecorator(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Adds decorator layout resource id and container id where content will be inserted
     *
     * @param layoutId layout id of decorator that will appear around the content
     * @param containerId view id of {@link ViewStub} or {@link ViewGroup} of decorator layout
     * @return instance of {@link LayoutDecorator} to add each decorator
     */
    public LayoutDecorator addDecorator(int layoutId, int containerId) {
        // Appends, so this decorator sits inside all decorators added before it.
        decorators.add(new DecoratorInfo(layoutId, containerId));
        return this;
    }

    /**
     * Adds decorator layout resource id and container id where content will be inserted
     *
     * @param layoutId layout id of decorator that will appear around the content
     * @param containerId view id of {@link ViewStub} or {@link ViewGroup} of decorator layout
     * @return instance of {@link LayoutDecorator} to add each decorator
     */
    public LayoutDecorator addDecoratorAsRoot(int layoutId, int containerId) {
        // Prepends, so this decorator becomes the outermost and wraps all the others.
        decorators.addFirst(new DecoratorInfo(layoutId, containerId));
        return this;
    }

    /**
     * Inflates content according to decorator layout resource ids with inserting it to root view from given container
     *
     * @param layoutId layout of content
     * @param container container where content and decorators layouts will appear
     * @param attachToRoot denotes whether the resource will be attached to it's container as root 
     *                     (last child of container) of each layout
     * @return root view of the whole layout
     * @see {@link android.view.LayoutInflater#inflate(int, ViewGroup, boolean)}
     */
    public View inflate(int layoutId, ViewGroup container, boolean attachToRoot) {
        // With decorators, the result is what the outermost decorator's inflate returned. The
        // content view itself is never returned.
        View rootView = null;

        View rootContainer = container;

        if (!decorators.isEmpty()) {
            boolean isStub = false;
            Iterator<DecoratorInfo> decoratorIterator = decorators.iterator();
            while (decoratorIterator.hasNext()) {

                DecoratorInfo decoratorInfo = decoratorIterator.next();
                View decorView = inflateDecorator(rootContainer, decoratorInfo.layoutId, isStub, attachToRoot);

                if (rootView == null) {
                    // Only the first decorator uses the caller's attachToRoot. Every later layout
                    // is attached into its decorator's container. When the caller passes true,
                    // LayoutInflater returns container itself here rather than the new view.
                    rootView = decorView;
                    attachToRoot = true;
                }

                // When attachToRoot is true, decorView is the parent that was inflated into, so
                // this lookup searches that parent's whole subtree. The container id should be
                // unique there.
                View containerView = decorView.findViewById(decoratorInfo.containerId);

                // If the container is a ViewStub, the next layout replaces the stub instead of
                // being added as its child.
                isStub = containerView instanceof ViewStub;
                rootContainer = containerView;
            }

            inflateDecorator(rootContainer, layoutId, isStub, attachToRoot);

        } else {
            rootView = inflater.inflate(layoutId, container, attachToRoot);
        }

        return rootView;

    }

    /**
     * For a stub, attachToRoot is ignored: ViewStub.inflate always swaps itself out for the layout
     * and returns the new view.
     */
    private View inflateDecorator(View v, int layoutId, boolean isStub, boolean attachToRoot) {
        View view;
        if (isStub) {
            ViewStub viewStub = (ViewStub) v;
            viewStub.setLayoutResource(layoutId);
            view = viewStub.inflate();
        } else {
            view = inflater.inflate(layoutId, (ViewGroup) v, attachToRoot);
        }
        return view;
    }

    public static class DecoratorInfo {

        private int layoutId;
        private int containerId;

        DecoratorInfo(int layoutId, int containerId) {
            this.layoutId = layoutId;
            this.containerId = containerId;
        }
    }

}
