/*
 * Starts a Netty server that accepts WebSocket connections carrying STOMP frames, and
 * WebSocketStompServerInitializer builds each accepted connection's pipeline for the configured
 * path. main first starts a separate HTTP action server that exposes the channel-status and
 * per-channel statistics actions, then creates this server, sets its port and calls start. start
 * binds and then blocks until the server channel closes; both the finally block and a JVM shutdown
 * hook call shutdown to release the two event loop groups.
 */
package com.ai.ipu.server.stomp;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.server.connect.action.HttpActionServer;
import com.ai.ipu.server.connect.config.NettyServerConfig;
import com.ai.ipu.server.connect.impl.AbstractNettyServer;
import com.ai.ipu.server.stomp.action.ChannelStatusAction;
import com.ai.ipu.server.stomp.action.StatisticsForChannelAction;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

public class WebSocketStompServer extends AbstractNettyServer {
    protected static final ILogger log = IpuLoggerFactory.createLogger(WebSocketStompServer.class);
    private static final String EXCEPTION_MESSAGES_CONFIG = "com/ai/ipu/server/stomp/exception_messages";

    static {
        // Runs once when the class is loaded, so the exception-message config path reaches
        // IpuUtility.registerCode before any instance exists.
        IpuUtility.registerCode(EXCEPTION_MESSAGES_CONFIG);
    }

    /**
     * Created only in start; shutdown skips them while they are null, so calling it before start
     * does nothing.
     */
    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    private String websocketPath;

    public WebSocketStompServer(String websocketPath) {
        this.websocketPath = websocketPath;
    }

    public void start() throws Exception {
        bossGroup = new NioEventLoopGroup();
        workerGroup = new NioEventLoopGroup();

        ServerBootstrap bootstrap = new ServerBootstrap();
        // option applies to the listening socket (accept backlog, address reuse) and childOption
        // to each accepted connection (no Nagle delay, TCP keepalive), with all values read from
        // NettyServerConfig.
        bootstrap.group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(new WebSocketStompServerInitializer(websocketPath))
                .option(ChannelOption.SO_BACKLOG, NettyServerConfig.getSoBacklog())
                .option(ChannelOption.SO_REUSEADDR, NettyServerConfig.getSoReuseaddr())
                .childOption(ChannelOption.TCP_NODELAY, NettyServerConfig.getTcpNodelay())
                .childOption(ChannelOption.SO_KEEPALIVE, NettyServerConfig.getSoKeepalive());
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                try {
                    shutdown();
                } catch (Exception e) {
                    log.error("Stomp服务销毁异常：" + e.getMessage());
                }
            }
        });

        try {
            ChannelFuture future = bootstrap.bind(port);
            // bind is asynchronous, and waiting on the close future keeps this thread inside start
            // until the server channel closes, so start does not return while the server runs.
            future.channel().closeFuture().sync();
        } catch (InterruptedException e) {
            log.error(e.getMessage(), e);
        } finally {
            shutdown();
        }
    }

    /**
     * 启动：参数依次为 [端口] [WebSocket 路径] [HTTP 动作端口]，默认 8080、/stomp 和 8081
     */
    public static void main(String[] args) throws Exception {
        // Arguments are positional, so a path can only be given together with a port; for example
        // args ["9000"] gives port 9000, path /stomp and action port 8081, and a non-numeric port
        // makes parseInt throw.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String websocketPath = args.length > 1 ? args[1] : "/stomp";
        int actionPort = args.length > 2 ? Integer.parseInt(args[2]) : 8081;
        HttpActionServer actionServer = new HttpActionServer(actionPort);
        actionServer.registerAction("channel_status", new ChannelStatusAction());
        actionServer.registerAction("statistics_for_channel", new StatisticsForChannelAction());
        actionServer.start();
        WebSocketStompServer server = new WebSocketStompServer(websocketPath);
        server.setPort(port);
        server.start();
    }

    public void shutdown() throws Exception {
        if (bossGroup != null) {
            bossGroup.shutdownGracefully();
        }
        if (workerGroup != null) {
            workerGroup.shutdownGracefully();
        }
    }
}
