package talvofen.movemyday;

import java.util.logging.Logger;

/**
 * One-dimensional Kalman filter that smooths a stream of measurements.
 */
public class KalmanFilter {

    private double K = 1;
    private double P = Double.NaN;
    private double Q = 5;
    private double R = 10;
    private double S = 0;
    private int F = 1;
    private int B = 0;
    private int U = 0;
    private int H = 1;
    private int I = 1;
    private double x_hat_minus = Double.NaN;
    private double y_tilde = 0;
    private double z = Double.NaN;

    /**
     * Logger for this filter.
     */
    public Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Updates the estimate with a new measurement. The first measurement initialises the estimate.
     *
     * @param u new measurement
     * @return the updated estimate
     */
    public double filter(double u) {
        z = u;

        // The first measurement becomes the estimate directly. With H = 1 the initial P equals R,
        // so the default is P = 10.
        if (Double.isNaN(x_hat_minus)) {
            x_hat_minus = z;
            P = (1 / H) * R * 1 * (1 / H);
        } else {
            x_hat_minus = F * x_hat_minus + B * U;
            P = F * P * F + Q;
            y_tilde = z - H * x_hat_minus;
            S = H * P * H + R;

            // Example with the defaults: on the second call P = 10 + 5 = 15, S = 25 and K = 0.6.
            // The estimate moves 60% toward the new measurement, and P drops to 6.
            K = (P * H) / S;
            x_hat_minus = x_hat_minus + K * y_tilde;
            P = (I - K * H) * P;
        }

        return x_hat_minus;
    }

    /**
     * R sets the initial P only if this is called before the first filter call. After that it only
     * changes S.
     */
    public void setR(double R) {
        this.R = R;
    }
}
