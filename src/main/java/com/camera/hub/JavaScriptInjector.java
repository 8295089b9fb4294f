/*
 * Builds three self-contained JavaScript snippets and runs each in the page loaded in a given
 * WebView. Together they make a video page behave like a fixed full-screen player, with no
 * pull-to-refresh or scrolling, no player or context menus, and no long-press, selection or
 * dragging on video. The three static methods share no state and can be called in any order. Each
 * one only assembles a string and hands it to evaluateJavascript, discarding the result.
 * Everything they install lives in the current document, so each must be called again after the
 * WebView loads a new page.
 */
package com.camera.hub;

import android.webkit.WebView;

/**
 * JavaScript注入助手，负责向WebView注入各种JavaScript代码
 */
public class JavaScriptInjector {
    
    /**
     * 注入禁用下拉刷新的JavaScript代码
     * @param webView 目标WebView实例
     */
    public static void disablePullToRefresh(WebView webView) {
        // Once concatenated, the script is a single long line, so each // comment inside it ends
        // with \n; without that newline the comment would swallow the rest of the script. Both
        // body and the root element get overscroll-behavior none and touch-action manipulation,
        // and overflow hidden then stops page scrolling altogether. The listener is added with
        // passive false so that preventDefault is honoured. It cancels only touchmove events made
        // while the page sits at scrollY 0 with at least one touch, and lets touchstart through
        // unchanged. Each step has its own try/catch, so a failure is logged instead of aborting
        // the function.
        String disablePullRefreshJS = 
            "javascript:(function() {" +
            "    try {" +
            "        console.log('禁用下拉刷新功能...');" +
            "        " +
            "        // 禁用触摸滚动和下拉刷新\n" +
            "        document.body.style.overscrollBehavior = 'none';" +
            "        document.body.style.touchAction = 'manipulation';" +
            "        document.documentElement.style.overscrollBehavior = 'none';" +
            "        document.documentElement.style.touchAction = 'manipulation';" +
            "        " +
            "        // 阻止默认的触摸事件\n" +
            "        var preventPullToRefresh = function(e) {" +
            "            try {" +
            "                if (e.type === 'touchmove' && window.scrollY === 0 && e.touches && e.touches.length > 0) {" +
            "                    e.preventDefault();" +
            "                }" +
            "            } catch(err) {" +
            "                console.log('preventPullToRefresh error:', err);" +
            "            }" +
            "        };" +
            "        " +
            "        try {" +
            "            document.addEventListener('touchstart', preventPullToRefresh, { passive: false });" +
            "            document.addEventListener('touchmove', preventPullToRefresh, { passive: false });" +
            "        } catch(err) {" +
            "            console.log('addEventListener error:', err);" +
            "        }" +
            "        " +
            "        // 禁用页面滚动（全屏视频模式）\n" +
            "        document.body.style.overflow = 'hidden';" +
            "        document.documentElement.style.overflow = 'hidden';" +
            "        " +
            "        console.log('下拉刷新功能已禁用');" +
            "    } catch(e) {" +
            "        console.error('禁用下拉刷新失败: ', e);" +
            "    }" +
            "})()";
        
        // The leading javascript: is parsed as a statement label, so the immediately invoked
        // function still runs, and the null callback discards its return value. WebView methods
        // like this one are expected to be called on the UI thread.
        webView.evaluateJavascript(disablePullRefreshJS, null);
    }


    
    /**
     * 隐藏视频播放器菜单
     * @param webView 目标WebView实例
     */
    public static void hideVideoPlayerMenus(WebView webView) {
        // A style element with !important rules hides menus from several player libraries and
        // generic context or right-click menus. It also hides any element whose class names
        // contain both context and menu, setting and menu, or option and menu. The same rules turn
        // off text selection and the touch callout on video and player elements. The CSS sits
        // inside a single-quoted JavaScript string, so its attribute selectors use double quotes.
        // A setInterval then re-hides matching menus every 100 ms, which catches menus created or
        // re-shown after injection. Nothing clears the interval, so each call adds another style
        // element and another timer.
        String hideMenusJS = 
            "javascript:(function() {" +
            "    try {" +
            "        console.log('隐藏视频播放器菜单...');" +
            "        " +
            "        // 添加CSS样式隐藏各种播放器菜单\n" +
            "        var style = document.createElement('style');" +
            "        style.innerHTML = '" +
            "            /* 隐藏DPlayer菜单 */" +
            "            .dplayer-menu, .dplayer-contextmenu, .dplayer-setting-box { display: none !important; }" +
            "            /* 隐藏Video.js菜单 */" +
            "            .video-js .vjs-menu, .vjs-contextmenu-ui-menu { display: none !important; }" +
            "            /* 隐藏Plyr菜单 */" +
            "            .plyr__menu, .plyr__menu__container { display: none !important; }" +
            "            /* 隐藏通用上下文菜单 */" +
            "            .context-menu, .contextmenu, .right-click-menu { display: none !important; }" +
            "            [class*=\"context\"][class*=\"menu\"] { display: none !important; }" +
            "            [class*=\"right-click\"] { display: none !important; }" +
            "            /* 隐藏播放器设置菜单 */" +
            "            [class*=\"setting\"][class*=\"menu\"], [class*=\"option\"][class*=\"menu\"] { display: none !important; }" +
            "            /* 禁用用户选择 */" +
            "            video, .dplayer, .video-js, [class*=\"player\"] {" +
            "                -webkit-user-select: none !important;" +
            "                -moz-user-select: none !important;" +
            "                -ms-user-select: none !important;" +
            "                user-select: none !important;" +
            "                -webkit-touch-callout: none !important;" +
            "            }" +
            "        ';" +
            "        document.head.appendChild(style);" +
            "        " +
            "        // 定期检查并隐藏菜单\n" +
            "        setInterval(function() {" +
            "            var menus = document.querySelectorAll('.dplayer-menu, .dplayer-contextmenu, .context-menu, .contextmenu, [class*=\"menu\"][class*=\"video\"], [class*=\"menu\"][class*=\"player\"]');" +
            "            menus.forEach(function(menu) {" +
            "                menu.style.display = 'none';" +
            "                menu.style.visibility = 'hidden';" +
            "                menu.style.opacity = '0';" +
            "                menu.style.pointerEvents = 'none';" +
            "            });" +
            "        }, 100);" +
            "        " +
            "        console.log('视频播放器菜单隐藏完成');" +
            "    } catch(e) {" +
            "        console.error('隐藏视频播放器菜单失败: ', e);" +
            "    }" +
            "})()";
        
        // The script acts on whatever page is loaded when this runs. If document.head is not yet
        // present, appendChild throws, the catch only logs it, and the interval is never started.
        webView.evaluateJavascript(hideMenusJS, null);
    }
    
    /**
     * 优化全屏体验 - 禁用视频的上下文菜单、长按、选择和拖拽
     * @param webView 目标WebView实例
     */
    public static void optimizeFullscreenExperience(WebView webView) {
        // Existing video elements lose their playsinline attributes, gain native controls, and get
        // handlers that cancel the context menu, selection and drag. A capturing contextmenu
        // listener on document blocks every context menu on the page, not only those over video. A
        // touch that starts on a video or inside .dplayer, .video-js or a class containing player
        // arms a one-shot touchend check against 500 ms. For example, pressing at 1000 and
        // releasing at 1700 gives 700 and is cancelled, while releasing at 1300 gives 300 and
        // passes. A MutationObserver over the body subtree gives later videos, direct or nested,
        // the same three handlers but not the controls or playsinline change.
        String optimizeJS = 
            "javascript:(function() {" +
            "    try {" +
            "        console.log('优化全屏体验...');" +
            "        " +
            "        // 确保视频可以进入全屏\n" +
            "        var videos = document.querySelectorAll('video');" +
            "        videos.forEach(function(video) {" +
            "            video.removeAttribute('webkit-playsinline');" +
            "            video.removeAttribute('playsinline');" +
            "            video.controls = true;" +
            "            " +
            "            // 禁用视频右键菜单和长按菜单\n" +
            "            video.oncontextmenu = function(e) {" +
            "                e.preventDefault();" +
            "                return false;" +
            "            };" +
            "            " +
            "            // 禁用选择文本\n" +
            "            video.onselectstart = function(e) {" +
            "                e.preventDefault();" +
            "                return false;" +
            "            };" +
            "            " +
            "            // 禁用拖拽\n" +
            "            video.ondragstart = function(e) {" +
            "                e.preventDefault();" +
            "                return false;" +
            "            };" +
            "        });" +
            "        " +
            "        // 全局禁用上下文菜单（针对视频区域）\n" +
            "        document.addEventListener('contextmenu', function(e) {" +
            "            // 禁用所有上下文菜单\n" +
            "            e.preventDefault();" +
            "            e.stopPropagation();" +
            "            return false;" +
            "        }, true);" +
            "        " +
            "        // 禁用触摸事件（防止长按菜单）\n" +
            "        document.addEventListener('touchstart', function(e) {" +
            "            if (e.target.tagName === 'VIDEO' || e.target.closest('video') ||" +
            "                 e.target.closest('.dplayer') || e.target.closest('.video-js') ||" +
            "                 e.target.closest('[class*=\"player\"]')) {" +
            "                // 允许单击，但阻止长按\n" +
            "                var touchStartTime = Date.now();" +
            "                var touchHandler = function(te) {" +
            "                    var touchDuration = Date.now() - touchStartTime;" +
            "                    if (touchDuration > 500) { // 长按超过500ms\n" +
            "                        te.preventDefault();" +
            "                        te.stopPropagation();" +
            "                        return false;" +
            "                    }" +
            "                };" +
            "                document.addEventListener('touchend', touchHandler, { once: true });" +
            "            }" +
            "        }, true);" +
            "        " +
            "        // 监听新添加的视频元素\n" +
            "        var observer = new MutationObserver(function(mutations) {" +
            "            mutations.forEach(function(mutation) {" +
            "                if (mutation.type === 'childList') {" +
            "                    mutation.addedNodes.forEach(function(node) {" +
            "                        if (node.nodeType === 1) {" +
            "                            if (node.tagName === 'VIDEO') {" +
            "                                // 为新视频元素禁用上下文菜单\n" +
            "                                node.oncontextmenu = function(e) {" +
            "                                    e.preventDefault();" +
            "                                    return false;" +
            "                                };" +
            "                                node.onselectstart = function(e) {" +
            "                                    e.preventDefault();" +
            "                                    return false;" +
            "                                };" +
            "                                node.ondragstart = function(e) {" +
            "                                    e.preventDefault();" +
            "                                    return false;" +
            "                                };" +
            "                            } else if (node.querySelector && node.querySelector('video')) {" +
            "                                // 为包含视频的新元素处理\n" +
            "                                var newVideos = node.querySelectorAll('video');" +
            "                                newVideos.forEach(function(video) {" +
            "                                    video.oncontextmenu = function(e) {" +
            "                                        e.preventDefault();" +
            "                                        return false;" +
            "                                    };" +
            "                                    video.onselectstart = function(e) {" +
            "                                        e.preventDefault();" +
            "                                        return false;" +
            "                                    };" +
            "                                    video.ondragstart = function(e) {" +
            "                                        e.preventDefault();" +
            "                                        return false;" +
            "                                    };" +
            "                                });" +
            "                            }" +
            "                        }" +
            "                    });" +
            "                }" +
            "            });" +
            "        });" +
            "        " +
            "        observer.observe(document.body, {" +
            "            childList: true," +
            "            subtree: true" +
            "        });" +
            "        " +
            "        console.log('全屏体验优化完成');" +
            "    } catch(e) {" +
            "        console.error('全屏体验优化失败: ', e);" +
            "    }" +
            "})()";
        
        // The observer and the document listeners persist until the page is replaced. Because each
        // call adds new anonymous handlers, repeated calls stack extra listeners and observers
        // instead of replacing them.
        webView.evaluateJavascript(optimizeJS, null);
    }
}
