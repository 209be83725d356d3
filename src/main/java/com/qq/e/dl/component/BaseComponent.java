/*
 * Base class for components that pair a layout object with an Android view and apply attribute
 * values taken from a node definition and from JSON data. The order of calls matters: initialize
 * creates the view and layout and marks the state manager ready. updateData then applies the
 * node's size, position and static values, stores its expressions, transitions and actions, and
 * evaluates them once. Each later updateFromJson re-evaluates the expressions and sends only
 * changed results through tryAttribute, which tries this class's key switch first, then
 * attributes, then eventHandlers. Bound values go into the DirtyTracker, which triggers a redraw
 * only when it reports a change, and the action handler and transition animator start only once
 * the component is ready and a listener or callback has been supplied.
 */
package com.qq.e.dl.component;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.qq.e.dl.GameApi;
import com.qq.e.dl.LayoutContext;
import com.qq.e.dl.action.Action;
import com.qq.e.dl.action.ActionHandler;
import com.qq.e.dl.component.animation.Transition;
import com.qq.e.dl.component.animation.TransitionAnimator;
import com.qq.e.dl.component.event.DataSource;
import com.qq.e.dl.component.event.EventReceiver;
import com.qq.e.dl.component.layout.ComponentGroup;
import com.qq.e.dl.component.layout.Layout;
import com.qq.e.dl.component.render.DirtyListener;
import com.qq.e.dl.component.render.DirtyTracker;
import com.qq.e.dl.expression.DataBinding;
import com.qq.e.dl.expression.Expression;
import com.qq.e.dl.expression.ExpressionParser;
import com.qq.e.dl.expression.LiteralValue;
import com.qq.e.dl.expression.ValueBinder;
import com.qq.e.dl.expression.ValueGetter;
import com.qq.e.dl.model.ActionDef;
import com.qq.e.dl.model.BindingDef;
import com.qq.e.dl.model.NodeDef;
import com.qq.e.dl.model.TransitionDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BaseView
 *
 * @param <T> Layout
 * @param <V> view
 */
public abstract class BaseComponent<T extends Layout<V>, V extends View & ComponentView>
        implements EventReceiver {
    /**
     * Last literal value applied for each expression key. updateFromJson compares new results
     * against it to skip unchanged ones, and an empty map marks the first evaluation.
     */
    private final Map<String, LiteralValue> currentValues;
    private final List<Transition> transitions;
    protected final DirtyTracker dirtyTracker;
    private final LayoutContext context;
    /**
     * Holds readiness and the parent link. initialize sets it ready, and updateFromJson lets it
     * consume incoming JSON before anything else is evaluated.
     */
    private final HeartbeatTask stateManager;
    /**
     * Null until initialize calls createLayout, so every method that touches the layout must run
     * after initialize.
     */
    protected T layout;
    private Map<String, LiteralValue> defaults;
    private Map<String, Expression> expressions;
    private Map<BindingDef, DataBinding> dataBindings;
    protected ComponentGroup parentGroup;
    private ActionListener actionListener;
    private List<VisibilityListener> visibilityListeners;
    protected DataSource dataSource;
    private TransitionAnimator animator;
    protected HostCallback hostCallback;
    protected V view;
    private ActionHandler actionHandler;
    /**
     * Starts as an immutable empty list so updateFromJson can iterate it before any actions are
     * loaded; loadActions replaces it with a new list.
     */
    private List<Action> actionItems = Collections.emptyList();
    /**
     * -1 means no visibility has been reported yet, so the first resolved value always differs and
     * reaches the listeners.
     */
    private int lastVisibility = -1;
    /**
     * Own state as setVisibility maps it: 0 visible, 1 hidden, 2 gone; isVisible is true only for
     * 0.
     */
    protected int visibility = 0;
    private int mode = -1;
    protected final HttpHelper attributes = new HttpHelper();
    protected final ResendCallback eventHandlers = new ResendCallback();
    protected int zOrder;
    /**
     * Lets applyCameraDistance scale the camera distance once per component instead of on every
     * rotation.
     */
    private boolean cameraDistanceApplied = false;

    public BaseComponent(LayoutContext context) {
        this.context = context;
        currentValues = new HashMap<>();
        transitions = new ArrayList<>(2);
        dirtyTracker = new DirtyTracker();
        stateManager = new HeartbeatTask(this);
    }

    public boolean isReady() {
        return stateManager.isReady();
    }

    public final boolean isVisible() {
        return visibility == 0;
    }

    /**
     * Forwards the raw value together with this component's view to the game API; nothing happens
     * when either the view or the game API is missing.
     */
    private final void notifyVisibility(int visibility) {
        V v = getView();
        if (v != null) {
            GameApi gameApi = context.getGameApi();
            if (gameApi != null) {
                gameApi.notifyVisibility(v, visibility);
            }
        }
    }

    /**
     * 加入动画
     */
    private void loadTransitions(NodeDef node) {
        // A node without a transitions array leaves the current list in place, while a node with
        // an array, even an empty one, replaces the whole list.
        TransitionDef[] transitionDefs = node.transitions;
        if (transitionDefs != null) {
            if (transitions.size() > 0) {
                transitions.clear();
            }
            for (TransitionDef transitionDef : transitionDefs) {
                transitions.add(new Transition(transitionDef));
            }
        }
    }

    protected void refreshLayout() {
        layout.requestLayout();
    }

    /**
     * 观察属性
     */
    private void observeExpression(ValueGetter valueGetter) {
        // Subscribes to the values in the context's binding scope. Each delivery is stored in the
        // dirty tracker, and the view is redrawn only when the tracker reports a change.
        ValueBinder.bindObjects(valueGetter, getContext().getBindingScope(), new ValueBinder.ObjectsCallback() {
            @Override
            public void onValues(Object[] values) {
                if (dirtyTracker.setObjects(values)) {
                    refreshView();
                }
            }
        });
    }

    /**
     * 加入action
     */
    private void loadActions(ActionDef[] actions) {
        // Null leaves the previous action list untouched; otherwise one Action per definition
        // fills a new list that replaces the old one.
        if (actions != null) {
            actionItems = new ArrayList<>(actions.length);
            for (ActionDef actionDef : actions) {
                actionItems.add(new Action(actionDef));
            }
        }
    }

    /**
     * 执行方法
     */
    private boolean dispatchAttribute(String key, ValueGetter valueGetter, int valueMin, int valueMax) {
        // Keys are matched as plain strings, and valueMin and valueMax are passed on to the pixel
        // and array conversions. Every handled key returns true even when there is no view and
        // nothing gets applied, so the later handlers in tryAttribute never see that key. Unknown
        // keys return false.
        switch (key) {
            case "viewTag":
                V view = getView();
                if (view != null) {
                    view.setTag(valueGetter.toString());
                }
                return true;
            case "49":
                Pair<Float, Float> scale = ValueBinder.toScale(valueGetter);
                if (scale != null) {
                    setScale(scale.first, scale.second);
                }
                return true;
            case "17":
                setAlpha(valueGetter.floatValue());
                return true;
            case "20":
                updateInts(ValueBinder.toIntArray(valueGetter, valueMin, valueMax));
                return true;
            case "16":
                updateIntState(ValueBinder.toInt(valueGetter));
                return true;
            case "48":
                Pair<Float, Float> translation = ValueBinder.toTranslation(valueGetter);
                if (translation != null) {
                    setTranslation(translation.first, translation.second);
                }
                return true;
            case "47": {
                bindString(valueGetter.toString());
                return true;
            }
            case "15":
                setVisibility(valueGetter.intValue());
                return true;
            case "26":
                notifyVisibility(valueGetter.intValue());
                return true;
            case "42":
                setRotation(valueGetter.floatValue());
                return true;
            case "18":
                updateIntMode(valueGetter.getDimension().toPixels(valueMin, valueMax));
                return true;
            case "67":
                updateBoundInts(ValueBinder.toBoundInts(valueGetter, valueMin, valueMax));
                return true;
            case "19":
                bindInt(valueGetter);
                return true;
            case "45":
                // Only stored here, with no redraw; other code reads it through getZOrder.
                zOrder = valueGetter.intValue();
                return true;
            case "37":
                observeExpression(valueGetter);
                return true;
            case "40":
                applyPivotX(valueGetter.getDimension().toPixels(valueMin, valueMax));
                return true;
            case "65":
                setRotationX(valueGetter.floatValue());
                return true;
            case "41":
                applyPivotY(valueGetter.getDimension().toPixels(valueMin, valueMax));
                return true;
            case "66":
                setRotationY(valueGetter.floatValue());
                return true;
            default:
                return false;
        }
    }

    /**
     * 解析可见?
     */
    private int resolveVisibility(int visibility) {
        // A requested View.GONE, or an own state of 2, returns gone at once without looking at any
        // parent.
        if (visibility == View.GONE || this.visibility == 2) {
            return 2;
        }
        // Otherwise starts from the own state, raised to 1 when Android reports the view as
        // INVISIBLE.
        int base = this.visibility;
        if (visibility == View.INVISIBLE) {
            base = 1;
        }

        BaseComponent component = this;
        // Walks up the parent groups and keeps the highest state seen. For example, own 0, parent
        // 1 and grandparent 2 give 1 and then 2, and the walk stops at 2 without going further.
        // Reaching the root returns the highest state found so far.
        do {
            component = component.getParentGroup();
            if (component == null) {
                return base;
            }
            int parentVisibility = component.getVisibility();
            if (parentVisibility > base) {
                base = parentVisibility;
            }
        } while (base != 2);
        return base;
    }

    /**
     * 应用节点上的属性值
     */
    private void applyValues(NodeDef node) {
        if (node != null) {
            Map<String, LiteralValue> values = node.values;
            if (values == null || values.size() == 0) {
                return;
            }
            // Each static value on the node goes through the same three-stage tryAttribute chain
            // as expression results, in the map's iteration order.
            for (Map.Entry<String, LiteralValue> entry : node.values.entrySet()) {
                tryAttribute(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 设置表达式绑定
     */
    private void applyDataBindings(JSONObject jsonObject) {
        if (dataBindings == null || dataBindings.size() <= 0) {
            return;
        }
        for (Map.Entry<BindingDef, DataBinding> entry : dataBindings.entrySet()) {
            DataBinding holder = entry.getValue();
            if (holder == null) {
                continue;
            }
            Expression expression = holder.getExpression();
            // Each binding's expression is evaluated against the JSON wrapped in a one-element
            // array. A null result, or text that does not parse as a JSON array, leaves the
            // binding's previous result unchanged.
            Object result = expression.evaluate(new JSONObject[]{jsonObject});
            if (result == null) {
                continue;
            }
            try {
                holder.setResult(new JSONArray(result.toString()));
            } catch (Throwable ignored) {
            }
        }
    }

    private boolean tryAttribute(String key, ValueGetter valueGetter) {
        // Short-circuit chain: this class's switch first, then attributes, then eventHandlers. The
        // first handler to return true consumes the key.
        return applyAttribute(key, valueGetter) || attributes.apply(key, valueGetter) || eventHandlers.apply(key, valueGetter);
    }

    private void applyCameraDistance() {
        if (cameraDistanceApplied) {
            return;
        }
        V view = this.view;
        if (view == null) {
            return;
        }
        // The flag is set before the distance is read, so later rotations skip this step. The
        // view's distance, or 1920 when it is not positive, is multiplied by 2.56576; for example,
        // 1920 becomes about 4926.26.
        cameraDistanceApplied = true;
        float distance = view.getCameraDistance();
        if (distance <= 0) {
            distance = 1920f;
        }
        view.setCameraDistance(2.56576f * distance);
    }

    private final void applyPivotX(int pivotX) {
        V view = getView();
        if (view == null) {
            return;
        }
        view.setPivotX(pivotX);
    }

    private final void applyPivotY(int pivotY) {
        V view = getView();
        if (view == null) {
            return;
        }
        view.setPivotY(pivotY);
    }

    private void refreshView() {
        V view = getView();
        // On Android a view flagged willNotDraw skips onDraw, so the flag is cleared before
        // invalidating. The updateX methods that call invalidateView directly do not clear it.
        if (view != null && view.willNotDraw()) {
            view.setWillNotDraw(false);
        }
        invalidateView();
    }

    private void invalidateView() {
        V view = getView();
        if (view == null) {
            return;
        }
        view.invalidate();
    }

    protected final void startActionHandler() {
        // Creates the handler at most once, and only when the component is ready, a listener is
        // set and at least one action is loaded. setActionListener is its only caller in this
        // class, so a call that returns early is not retried here.
        if (!isReady() || actionListener == null || actionHandler != null) {
            return;
        }
        if (actionItems == null || actionItems.size() <= 0) {
            return;
        }
        actionHandler = new ActionHandler(this, actionListener);
        // Actions are handed over at once to a root component, else only when the parent is
        // ready. Otherwise the handler exists without actions.
        if (parentGroup == null || parentGroup.isReady()) {
            actionHandler.setActions(actionItems);
        }
    }

    /**
     * 根据数据更新动画、action、绑定和表达式的值
     */
    public void updateFromJson(JSONObject jsonObject) {
        // Skips null or empty JSON and any JSON the state manager consumes. Transitions, actions
        // and data bindings are updated before any expression is evaluated.
        if (jsonObject == null || jsonObject.length() <= 0 || stateManager.consume(jsonObject)) {
            return;
        }
        for (Transition transition : transitions) {
            transition.update(jsonObject);
        }
        for (Action action : actionItems) {
            action.update(jsonObject);
        }
        applyDataBindings(jsonObject);
        Map<String, Expression> expressions = this.expressions;
        if (expressions == null || expressions.size() == 0) {
            return;
        }
        // Whether this is the first run is decided once, before the loop. On the first run each
        // expression is prepared before evaluation, and every non-null result is applied even if
        // it equals a stored value; later runs apply only results that differ from currentValues.
        // If every result is null on the first run, the next call is still treated as the first.
        boolean firstTime = currentValues.size() == 0;
        boolean changed = false;
        for (Map.Entry<String, Expression> entry : this.expressions.entrySet()) {
            Expression expression = entry.getValue();
            Object result = (firstTime ? expression.prepare() : expression).evaluate(jsonObject);
            if (result == null) {
                continue;
            }
            LiteralValue value = ExpressionParser.toValue(result);
            String key = entry.getKey();
            if (!firstTime && value.equals(currentValues.get(key))) {
                continue;
            }
            currentValues.put(key, value);
            tryAttribute(key, value);
            changed = true;
        }
        // A layout request follows only when at least one attribute was applied.
        if (changed) {
            refreshLayout();
        }
    }

    // 设置默认值
    public void applyDefaults() {
        Map<String, LiteralValue> defaults = this.defaults;
        if (defaults == null || defaults.size() <= 0) {
            return;
        }
        // Defaults go through the same tryAttribute chain as node values; the caller decides when
        // to apply them relative to updateData.
        for (Map.Entry<String, LiteralValue> entry : this.defaults.entrySet()) {
            tryAttribute(entry.getKey(), entry.getValue());
        }
    }

    protected abstract T createLayout();

    protected abstract V createView(LayoutContext context);

    public final LayoutContext getContext() {
        return context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public final void setAlpha(float alpha) {
        V v = getView();
        if (v == null) {
            return;
        }
        v.setAlpha(alpha);
    }

    public final void updateSize(int width, int height) {
        applySize(width, height);
    }

    public final void drawContent(Canvas canvas) {
        onDraw(canvas);
    }

    public int getZOrder() {
        return zOrder;
    }

    public void setVisibility(int visibility) {
        // Stores the raw value; the switch below maps 1 to INVISIBLE, 2 to GONE and any other
        // value to VISIBLE on the view.
        this.visibility = visibility; // 1 是隐藏， 2是消失
        V view = getView();
        if (view == null) {
            return;
        }
        int androidVisibility;
        switch (this.visibility) {
            case 1:
                androidVisibility = View.INVISIBLE;
                break;
            case 2:
                androidVisibility = View.GONE;
                break;
            default:
                androidVisibility = View.VISIBLE;
                break;
        }
        view.setVisibility(androidVisibility);
    }

    public final void dispatchVisibilityChange(View changedView, int visibility) {
        if (visibilityListeners == null || visibilityListeners.size() <= 0) {
            return;
        }
        // Combines the reported Android visibility with the own and ancestor states. Listeners
        // hear only about changes, and the first notification carries -1 as the old value.
        int v = resolveVisibility(visibility);
        if (v != lastVisibility) {
            for (VisibilityListener l : visibilityListeners) {
                l.onVisibilityChanged(this, lastVisibility, v);
            }
            lastVisibility = v;
        }
    }

    public DirtyListener getDirtyTracker() {
        return dirtyTracker;
    }

    public void addDataBinding(BindingDef binding) {
        if (dataBindings == null) {
            // Created lazily as a concurrent map. An expression that fails to parse is not stored,
            // so getBindingData then returns the binding's default. An equal BindingDef replaces
            // the earlier holder.
            dataBindings = new ConcurrentHashMap<>();
        }
        Expression ex = ExpressionParser.parseExpression(binding.getExpression());
        if (ex != null) {
            dataBindings.put(binding, new DataBinding(ex));
        }
    }

    public List<Transition> getTransitions() {
        return transitions;
    }

    public void attachData(NodeDef node, NodeInflater parent) {
        String id = node.id;
        // The state manager is bound to the node before the node's events are registered on the
        // data source's event bus with this component as the receiver, so setDataSource must be
        // called first.
        stateManager.bind(node);
        dataSource.getEventBus().register(node.events, this);
    }

    public void updateData(NodeDef node, JSONObject root) {
        // Needs the layout, so initialize must come first. Size and position specs and static
        // values are applied before expressions, defaults, transitions and actions are stored and
        // the root JSON is evaluated.
        layout.applySizeSpec(node.sizeSpec);
        layout.applyPositionSpec(node.positionSpec);
        applyValues(node);
        expressions = node.expressions;
        defaults = node.defaults;
        loadTransitions(node);
        loadActions(node.actions);
        updateFromJson(root);
        // When no expression produced a value, updateFromJson made no layout request, so one is
        // made here; for example, a node with no expressions still gets laid out once.
        if (currentValues.size() == 0) {
            refreshLayout();
        }
    }

    public void addStateListener(HostCallback callback) {
        // The callback is stored first because startAnimator needs it; startAnimator also does
        // nothing until the component is ready and has loaded transitions.
        hostCallback = callback;
        startAnimator();
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
        startActionHandler();
    }

    public void addVisibilityListener(VisibilityListener listener) {
        // Null is ignored. The list is created on the first add and accepts duplicates, so a
        // listener added twice is notified twice.
        if (listener == null) {
            return;
        }
        if (visibilityListeners == null) {
            visibilityListeners = new ArrayList<>();
        }
        visibilityListeners.add(listener);
    }

    public void addDirtyListener(DirtyListener listener) {
        if (listener == null) {
            return;
        }
        dirtyTracker.addListener(listener);
    }

    public final ComponentGroup getParentGroup() {
        return parentGroup;
    }

    public final void setParentGroup(ComponentGroup parent) {
        // A null parent is ignored, so this method never clears an existing parent; the state
        // manager always follows the stored parent.
        if (parent == null) {
            return;
        }
        parentGroup = parent;
        stateManager.setParent(parentGroup);
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    final public void setScale(Float scaleX, Float scaleY) {
        V v = getView();
        if (v != null) {
            if (scaleX != null) {
                v.setScaleX(scaleX);
            }
            if (scaleY != null) {
                v.setScaleY(scaleY);
            }
        }
    }

    @Override
    public void onEvent(String event, JSONObject eventData) {
    }

    final public int getVisibility() {
        return visibility;
    }

    final public void layout(boolean changed, int left, int top, int right, int bottom) {
        applyBounds(changed, left, top, right, bottom);
    }

    public void updateInts(int[] values) {
        // Redraws only when the tracker reports a change, and uses invalidateView, which leaves
        // willNotDraw as it is, whereas updateObjects goes through refreshView and clears it.
        if (dirtyTracker.setInts(values)) {
            invalidateView();
        }
    }

    public void updateObjects(Object[] values) {
        if (dirtyTracker.setObjects(values)) {
            refreshView();
        }
    }

    protected boolean applyAttribute(String key, ValueGetter valueGetter) {
        // Passes this component's attribute width and height as the bounds that dispatchAttribute
        // uses for its dimension and array conversions.
        return dispatchAttribute(key, valueGetter, attributes.getWidth(), attributes.getHeight());
    }

    public JSONArray getBindingData(BindingDef binding) {
        if (binding == null) {
            return null;
        }
        // Falls back to binding.defaultValue when no holder exists for the binding or when its
        // holder has no result yet.
        DataBinding holder = dataBindings == null ? null : dataBindings.get(binding);
        if (holder != null) {
            JSONArray array = holder.getResult();
            if (array != null) {
                return array;
            }
        }
        return binding.defaultValue;
    }

    public interface ActionListener {
        void onAction(BaseComponent bv, Action action);
    }

    public int getMode() {
        return mode;
    }

    public T getLayout() {
        return layout;
    }

    public HttpHelper getAttributes() {
        return attributes;
    }

    public HeartbeatTask getStateManager() {
        return stateManager;
    }

    public int getLayoutWidth() {
        return layout.getWidth();
    }

    public int getLayoutHeight() {
        return layout.getHeight();
    }

    public V getView() {
        return view;
    }

    public ResendCallback getEventHandlers() {
        return eventHandlers;
    }

    protected void applySize(int width, int height) {
        layout.setSize(width, height);
    }

    protected void onDraw(Canvas canvas) {
    }

    public void bindInt(final ValueGetter valueGetter) {
        ValueBinder.bindInt(valueGetter, getContext().getBindingScope(), new ValueBinder.IntCallback() {
            @Override
            public void onIntValue(int v) {
                // Each bound int becomes the tracker's flag, and the view is redrawn only when the
                // flag changes.
                if (dirtyTracker.setFlag(v)) {
                    refreshView();
                }
            }
        });
    }

    /**
     * Translate.
     *
     * @param translationX the translation in x.
     * @param translationY the translation in y.
     */
    final public void setTranslation(Float translationX, Float translationY) {
        V view = getView();
        if (view != null) {
            if (translationX != null) {
                view.setTranslationX(translationX);
            }
            if (translationY != null) {
                view.setTranslationY(translationY);
            }
        }
    }

    /**
     * 执行绑定string的方法
     */
    protected void bindString(String expression) {
        if (TextUtils.isEmpty(expression)) {
            return;
        }

        // The string is parsed into a value and bound as an int. Each delivered int becomes the
        // tracker's state, as in updateIntState, but the redraw goes through refreshView.
        ValueBinder.bindInt(ExpressionParser.parseValue(expression), context.getBindingScope(), new ValueBinder.IntCallback() {
            @Override
            public void onIntValue(int v) {
                if (dirtyTracker.setState(v)) {
                    refreshView();
                }
            }
        });
    }

    public void initialize() {
        // The view is created and linked to this component before the layout exists. The ready
        // flag is set last, so startActionHandler and startAnimator do nothing until both the view
        // and the layout are in place.
        view = createView(getContext());
        view.setComponent(this);
        onInit();
        layout = createLayout();
        stateManager.setReady(true);
    }

    protected void applyBounds(boolean changed, int left, int top, int right, int bottom) {
        // Bounds reach the layout only when the layout pass reports a change.
        if (changed) {
            layout.setBounds(left, top, right, bottom);
        }
    }

    public void updateBoundInts(int[] values) {
        // Redraws through refreshView only when the tracker reports that the bound ints changed.
        if (dirtyTracker.setBoundInts(values)) {
            refreshView();
        }
    }

    private void onInit() {

    }

    /**
     * Rotate around x axis.
     *
     * @param rotationX the rotation around the x axis.
     */
    final public void setRotationX(float rotationX) {
        V view = getView();
        if (view == null) {
            return;
        }
        // The camera distance is widened on the first x or y rotation; plain z rotation below does
        // not touch it.
        applyCameraDistance();
        view.setRotationX(rotationX);
    }

    /**
     * Rotate around y axis.
     *
     * @param rotationY the rotation around the y axis.
     */
    final public void setRotationY(float rotationY) {
        V view = getView();
        if (view == null) {
            return;
        }
        applyCameraDistance();
        view.setRotationY(rotationY);
    }

    /**
     * Rotate around z axis.
     *
     * @param rotation the rotation around the z axis.
     */
    final public void setRotation(float rotation) {
        V view = getView();
        if (view == null) {
            return;
        }
        view.setRotation(rotation);
    }

    protected void startAnimator() {
        // Creates the animator at most once, and only when the component is ready, a host callback
        // is set and at least one transition is loaded.
        if (isReady() && hostCallback != null && animator == null && transitions.size() > 0) {
            animator = new TransitionAnimator(this, hostCallback);
            animator.start(transitions);
        }
    }

    public void updateIntState(int state) {
        if (dirtyTracker.setState(state)) {
            invalidateView();
        }
    }

    public void updateIntFlag(int flag) {
        if (dirtyTracker.setFlag(flag)) {
            invalidateView();
        }
    }

    public void updateIntMode(int modeFlag) {
        if (dirtyTracker.setMode(modeFlag)) {
            invalidateView();
        }
    }

    public interface VisibilityListener {
        /**
         * Notify a view visibility changed
         *
         * @param view          the widget of which visibility changed
         * @param oldVisibility its old visibility
         * @param newVisibility its new visibility
         */
        void onVisibilityChanged(BaseComponent view, int oldVisibility, int newVisibility);
    }

    public Rect getVisibleRect() {
        V view = getView();
        // Returns null when there is no view, the view is not shown, or no part of it is visible.
        if (view == null || !view.isShown()) {
            return null;
        }
        Rect visibleRect = new Rect();
        if (view.getGlobalVisibleRect(visibleRect)) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int[] windowLocation = new int[2];
            view.getLocationInWindow(windowLocation);
            // Shifts the rect by the difference between the view's screen and window positions;
            // for example, a window at screen y 50 moves a rect top of 100 to 150.
            int offset = location[0] - windowLocation[0];
            if (offset != 0) {
                visibleRect.right += offset;
                visibleRect.left += offset;
            }
            offset = location[1] - windowLocation[1];
            if (offset != 0) {
                visibleRect.bottom += offset;
                visibleRect.top += offset;
            }
        } else {
            return null;
        }
        return visibleRect;
    }

    public interface HostCallback extends TransitionCallback {

    }

    public interface ViewFactory {
        /**
         * Builds a new component for the given layout context.
         */
        BaseComponent create(LayoutContext context);
    }
}
