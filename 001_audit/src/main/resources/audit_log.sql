CREATE TABLE IF NOT EXISTS audit_log (
    audit_log_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    entity_name VARCHAR(255),
    entity_id BIGINT,
    changed_at DATETIME(6),
    change_type VARCHAR(255),
    user_id VARCHAR(255),
    ip_address VARCHAR(255),
    change_details JSON
);
